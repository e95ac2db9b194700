/*
 * Holds a device document as Gson maps it, with nested static classes for the media, forwarding,
 * SIP, header and push sections, and an inner class for extra_info. The constructor creates the
 * media, forwarding, SIP and push sections, and their own field initializers supply the defaults;
 * do_not_disturb and extra_info stay null until they are set. Getters and setters pass values
 * straight through, except the do-not-disturb pair, which reduces its section to one boolean and
 * creates the section on first write. Primitive fields are always written, while null boxed and
 * object fields are left out under Gson's default settings.
 */
package com.dortevik.android.asl.models.webapi;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The data of a Kazoo device document (`accounts/{account_id}/devices/{device_id}`): the SIP
 * credentials the app registers with, media and forwarding settings, the terms the user accepted
 * for the device, and the push registration of this install. The app reads the device, changes a
 * few fields and writes the whole document back, so every field the server sends is kept.
 */
public class KazooDeviceSipData {

    /**
     * Format of the dates the app writes into extra_info, e.g. "2024-05-01 13:45:00".
     */
    public static final SimpleDateFormat WEB_DATE_FORMAT =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * Null on a document built with the constructor; only a document read from the server, or one
     * given an id with setId, carries it.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    /**
     * Primitive, like the other boolean flags here: it reads false when the key is missing and is
     * always written, so a document read without the key goes back with false.
     */
    @SerializedName("enabled")
    private boolean enabled;

    /** Hardware id of the handset the device belongs to. */
    @SerializedName("hw_id")
    private String hwId;

    @SerializedName("owner_id")
    private String ownerId;

    /** "sip_device" for the mobile app, "browserphone" for a browser softphone. */
    @SerializedName("device_type")
    private String deviceType;

    /**
     * Boxed, like the other optional flags below, so it stays null when absent and, under Gson's
     * default settings, is left out on writing rather than sent as false.
     */
    @SerializedName("follow_me")
    private Boolean followMe;

    /** Platform of the mobile app that owns the device, e.g. "Android". */
    @SerializedName("hero_mobile_platform")
    private String heroMobilePlatform;

    @SerializedName("ooma_enable_jitter_buffer")
    private Boolean oomaEnableJitterBuffer;

    @SerializedName("opus_fec_supported")
    private Boolean opusFecSupported;

    /**
     * Left null by the constructor; reach it through getDoNotDisturb and setDoNotDisturb, which
     * handle a missing section.
     */
    @SerializedName("do_not_disturb")
    private DoNotDisturb doNotDisturb;

    @SerializedName("inbound_enabled")
    private boolean inboundEnabled;

    @SerializedName("outbound_enabled")
    private boolean outboundEnabled;

    @SerializedName("inbound_tc_accepted")
    private boolean inboundTcAccepted;

    @SerializedName("outbound_tc_accepted")
    private boolean outboundTcAccepted;

    /** Emergency (911) calling terms accepted. */
    @SerializedName("911_tc_accepted")
    private boolean tcAccepted911;

    /**
     * Created empty by the constructor; setMedia replaces it wholesale, null included, and
     * getMedia then returns that value as is.
     */
    @SerializedName("media")
    private Media media;

    @SerializedName("call_forward")
    private CallForward callForward;

    @SerializedName("sip")
    private Sip sip;

    /**
     * Not created by the constructor, so getExtraInfo returns null on a new document until
     * setExtraInfo is called.
     */
    @SerializedName("extra_info")
    private ExtraInfo extraInfo;

    /**
     * On a new document this holds only Token-Proxy; the token type, id and app stay null until
     * set.
     */
    @SerializedName("push")
    private Push push;

    /**
     * A new device: empty media, forwarding and SIP sections, with custom SIP headers that turn
     * cellular mode off, and a push section holding only the token proxy.
     */
    public KazooDeviceSipData(String tokenProxy) {
        // Each section made here brings its own defaults: Media an empty codec list and an
        // Encryption with nothing set, Sip custom headers whose in and out Headers both hold
        // "false".
        media = new Media();
        callForward = new CallForward();
        sip = new Sip();
        push = new Push();
        // Setting the proxy at creation gives a new device a push section before any token is
        // known.
        push.setTokenProxy(tokenProxy);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getHwId() {
        return hwId;
    }

    public void setHwId(String hwId) {
        this.hwId = hwId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public Boolean getFollowMe() {
        return followMe;
    }

    public void setFollowMe(Boolean followMe) {
        this.followMe = followMe;
    }

    public String getHeroMobilePlatform() {
        return heroMobilePlatform;
    }

    public void setHeroMobilePlatform(String heroMobilePlatform) {
        this.heroMobilePlatform = heroMobilePlatform;
    }

    public Boolean getOomaEnableJitterBuffer() {
        return oomaEnableJitterBuffer;
    }

    public void setOomaEnableJitterBuffer(Boolean oomaEnableJitterBuffer) {
        this.oomaEnableJitterBuffer = oomaEnableJitterBuffer;
    }

    public Boolean getOpusFecSupported() {
        return opusFecSupported;
    }

    public void setOpusFecSupported(Boolean opusFecSupported) {
        this.opusFecSupported = opusFecSupported;
    }

    /**
     * False when the document has no do_not_disturb section.
     */
    public boolean getDoNotDisturb() {
        // Example: a document read without do_not_disturb gives false, and so does one whose
        // section has enabled false; only a present section with enabled true gives true.
        return doNotDisturb != null && doNotDisturb.getEnabled();
    }

    public void setDoNotDisturb(boolean enabled) {
        // Reusing an existing section changes only its enabled flag instead of replacing the whole
        // object.
        if (doNotDisturb == null) {
            doNotDisturb = new DoNotDisturb(enabled);
        } else {
            doNotDisturb.setEnabled(enabled);
        }
    }

    public boolean getInboundEnabled() {
        return inboundEnabled;
    }

    public void setInboundEnabled(boolean inboundEnabled) {
        this.inboundEnabled = inboundEnabled;
    }

    public boolean getOutboundEnabled() {
        return outboundEnabled;
    }

    public void setOutboundEnabled(boolean outboundEnabled) {
        this.outboundEnabled = outboundEnabled;
    }

    public boolean getInboundTcAccepted() {
        return inboundTcAccepted;
    }

    public void setInboundTcAccepted(boolean inboundTcAccepted) {
        this.inboundTcAccepted = inboundTcAccepted;
    }

    public boolean getOutboundTcAccepted() {
        return outboundTcAccepted;
    }

    public void setOutboundTcAccepted(boolean outboundTcAccepted) {
        this.outboundTcAccepted = outboundTcAccepted;
    }

    public boolean get911TcAccepted() {
        return tcAccepted911;
    }

    public void set911TcAccepted(boolean accepted) {
        this.tcAccepted911 = accepted;
    }

    /**
     * Returns the live section, not a copy: changing it changes this document before it is written
     * back.
     */
    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public CallForward getCallForward() {
        return callForward;
    }

    public void setCallForward(CallForward callForward) {
        this.callForward = callForward;
    }

    public Sip getSip() {
        return sip;
    }

    public void setSip(Sip sip) {
        this.sip = sip;
    }

    public ExtraInfo getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(ExtraInfo extraInfo) {
        this.extraInfo = extraInfo;
    }

    public Push getPush() {
        return push;
    }

    public void setPush(Push push) {
        this.push = push;
    }

    /**
     * Both parts start as new objects, so a Media built with new never hands back null for audio
     * or encryption; Gson keeps these defaults for keys missing from the JSON.
     */
    public static class Media {

        @SerializedName("audio")
        private Audio audio = new Audio();

        @SerializedName("encryption")
        private Encryption encryption = new Encryption();

        public Audio getAudio() {
            return audio;
        }

        public void setAudio(Audio audio) {
            this.audio = audio;
        }

        public Encryption getEncryption() {
            return encryption;
        }

        public void setEncryption(Encryption encryption) {
            this.encryption = encryption;
        }
    }

    public static class Audio {

        /** Codecs in order of preference, e.g. "OPUS", "PCMU", "PCMA". */
        @SerializedName("codecs")
        private List<String> codecs = new ArrayList<>();

        /**
         * Returns the list itself, so adding to or reordering it edits the document's codec
         * preference directly.
         */
        public List<String> getCodecs() {
            return codecs;
        }

        public void setCodecs(List<String> codecs) {
            this.codecs = codecs;
        }
    }

    /**
     * Media encryption of the device's calls.
     */
    public static class Encryption {

        /**
         * Private, so code outside Encryption gets SRTP only through updateDefaultParameters or by
         * passing its own list to setMethods.
         */
        private static final String METHOD_SRTP = "srtp";

        /**
         * Starts null, as does methods, so a new Encryption sends nothing until
         * updateDefaultParameters or the setters fill it.
         */
        @SerializedName("enforce_security")
        private Boolean enforceSecurity;

        @SerializedName("methods")
        private List<String> methods;

        public Boolean getEnforceSecurity() {
            return enforceSecurity;
        }

        public void setEnforceSecurity(Boolean enforceSecurity) {
            this.enforceSecurity = enforceSecurity;
        }

        public List<String> getMethods() {
            return methods;
        }

        public void setMethods(List<String> methods) {
            this.methods = methods;
        }

        /**
         * Enforces SRTP encryption of the call media.
         */
        public void updateDefaultParameters() {
            // Overwrites whatever was set before: enforceSecurity becomes true whether it was null
            // or false.
            enforceSecurity = true;
            // Wrapping Arrays.asList in an ArrayList gives a list that can grow, unlike the
            // fixed-size Arrays.asList result; any earlier methods are replaced, e.g. ["x",
            // "srtp"] becomes ["srtp"].
            methods = new ArrayList<>(Arrays.asList(METHOD_SRTP));
        }
    }

    /**
     * Forwarding of the device's calls; the app uses it to send calls to the user's cell phone in
     * cellular calling mode.
     */
    public static class CallForward {

        /**
         * Null on a new device, and every flag below is a primitive that starts false, so a
         * freshly built section is written as disabled with no number.
         */
        @SerializedName("number")
        private String number;

        @SerializedName("enabled")
        private boolean enabled;

        @SerializedName("require_keypress")
        private boolean requireKeypress;

        @SerializedName("ignore_early_media")
        private boolean ignoreEarlyMedia;

        @SerializedName("keep_caller_id")
        private boolean keepCallerId;

        @SerializedName("substitute")
        private boolean substitute;

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public boolean getEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean getRequireKeypress() {
            return requireKeypress;
        }

        public void setRequireKeypress(boolean requireKeypress) {
            this.requireKeypress = requireKeypress;
        }

        public boolean getIgnoreEarlyMedia() {
            return ignoreEarlyMedia;
        }

        public void setIgnoreEarlyMedia(boolean ignoreEarlyMedia) {
            this.ignoreEarlyMedia = ignoreEarlyMedia;
        }

        public boolean getKeepCallerId() {
            return keepCallerId;
        }

        public void setKeepCallerId(boolean keepCallerId) {
            this.keepCallerId = keepCallerId;
        }

        public boolean getSubstitute() {
            return substitute;
        }

        public void setSubstitute(boolean substitute) {
            this.substitute = substitute;
        }
    }

    /**
     * SIP registration of the device.
     */
    public static class Sip {

        @SerializedName("username")
        private String username;

        @SerializedName("password")
        private String password;

        /**
         * Primitive int, so a new device writes expire_seconds 0 unless setExpireSeconds is
         * called.
         */
        @SerializedName("expire_seconds")
        private int expireSeconds;

        @SerializedName("invite_format")
        private String inviteFormat;

        @SerializedName("method")
        private String method;

        /**
         * Initialized here rather than in the outer constructor, so any Sip built with new carries
         * headers with cellular mode off.
         */
        @SerializedName("custom_sip_headers")
        private CustomSipHeaders customSipHeaders = new CustomSipHeaders();

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public int getExpireSeconds() {
            return expireSeconds;
        }

        public void setExpireSeconds(int expireSeconds) {
            this.expireSeconds = expireSeconds;
        }

        public String getInviteFormat() {
            return inviteFormat;
        }

        public void setInviteFormat(String inviteFormat) {
            this.inviteFormat = inviteFormat;
        }

        public String getMethod() {
            return method;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        public CustomSipHeaders getCustomSipHeaders() {
            return customSipHeaders;
        }

        public void setCustomSipHeaders(CustomSipHeaders customSipHeaders) {
            this.customSipHeaders = customSipHeaders;
        }
    }

    /**
     * Headers added to the device's incoming ("in") and outgoing ("out") SIP messages.
     */
    public static class CustomSipHeaders {

        /**
         * In and out are separate objects, so turning cellular mode on for both directions takes a
         * set on each.
         */
        @SerializedName("in")
        private Headers in = new Headers();

        @SerializedName("out")
        private Headers out = new Headers();

        public Headers getIn() {
            return in;
        }

        public void setIn(Headers in) {
            this.in = in;
        }

        public Headers getOut() {
            return out;
        }

        public void setOut(Headers out) {
            this.out = out;
        }
    }

    /**
     * The header value is text, not a boolean: String.valueOf(false) gives "false", and
     * setXOomaCellularMode stores any string unchanged.
     */
    public static class Headers {

        /** "true" while the user's calls go over the cellular network. */
        @SerializedName("X-Ooma-Cellular-Mode")
        private String xOomaCellularMode = String.valueOf(false);

        public String getXOomaCellularMode() {
            return xOomaCellularMode;
        }

        public void setXOomaCellularMode(String xOomaCellularMode) {
            this.xOomaCellularMode = xOomaCellularMode;
        }
    }

    /**
     * Free-form details the app keeps on the device: when it last signed in and the name it gave
     * the device.
     */
    public class ExtraInfo {

        /**
         * ExtraInfo is an inner, not static, class, so code outside it builds one through a device
         * instance, e.g. device.new ExtraInfo().
         */
        @SerializedName("last_login_date")
        private String lastLoginDate;

        @SerializedName("dev_name")
        private String devName;

        public String getLastLoginDate() {
            return lastLoginDate;
        }

        /**
         * Stored as plain text; nothing here parses it or checks it against WEB_DATE_FORMAT.
         */
        public void setLastLoginDate(String lastLoginDate) {
            this.lastLoginDate = lastLoginDate;
        }

        public String getDevName() {
            return devName;
        }

        public void setDevName(String devName) {
            this.devName = devName;
        }
    }

    /**
     * Push registration of the app install: where the SIP proxy sends the wake-up push, and the
     * FCM token and app it goes to. Keys as Kazoo's device push object names them.
     */
    public static class Push {

        /**
         * The JSON keys come only from these annotations, so renaming a field still writes
         * Token-Proxy and the other capitalized, hyphenated keys.
         */
        @SerializedName("Token-Proxy")
        private String tokenProxy;

        @SerializedName("Token-Type")
        private String tokenType;

        @SerializedName("Token-ID")
        private String tokenId;

        @SerializedName("Token-App")
        private String tokenApp;

        public String getTokenProxy() {
            return tokenProxy;
        }

        public void setTokenProxy(String tokenProxy) {
            this.tokenProxy = tokenProxy;
        }

        public String getTokenType() {
            return tokenType;
        }

        public void setTokenType(String tokenType) {
            this.tokenType = tokenType;
        }

        public String getTokenId() {
            return tokenId;
        }

        public void setTokenId(String tokenId) {
            this.tokenId = tokenId;
        }

        public String getTokenApp() {
            return tokenApp;
        }

        public void setTokenApp(String tokenApp) {
            this.tokenApp = tokenApp;
        }
    }
}
