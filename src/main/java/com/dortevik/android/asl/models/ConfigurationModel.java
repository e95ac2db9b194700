/*
 * Holds the app's runtime configuration: server endpoints, identity-provider settings,
 * phone-number prefixes, log level and a set of feature flags, stored under the "configuration"
 * namespace as key-value data rather than as a database row. Values arrive either through the
 * individual setters or in bulk through fillWith, which copies a DialplanModel's region settings
 * onto this object. fillWith reads node before overwriting anything, so the node must be set
 * before a dialplan is applied if manually entered servers are to survive. Lists taken from the
 * dialplan are shared by reference with it, not duplicated.
 */
package com.dortevik.android.asl.models;

import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.dortevik.android.asl.managers.storage.IDbModelConverter;

import java.util.ArrayList;

import javax.annotation.Nullable;

/**
 * Configuration storage model. All data is stored in SharedPreferences.
 */
public class ConfigurationModel implements ModelInterface {
    public static final int LOGGER_DISABLED = 0;
    public static final int LOGGER_LOG_EVERYTHING = 6;
    /**
     * Initial value of tokenProxy, which stays in place when a dialplan supplies no proxy of its
     * own.
     */
    public static final String DEFAULT_PUSH_TOKEN_PROXY = "sip:pushsmb.voip.example.";
    public static final String DNS_SERVER_FALLBACK_GOOGLE = "8.8.8.8";

    public static final int VERSION = 23;

    private int id;
    private boolean isDebug;
    private String server, webApiServer, sipServer, sipDomain;
    private String iamServer, iamClientId, iamRedirectUri;

    /**
     * fillWith replaces tokenProxy only with a non-empty dialplan value, so a null or empty value
     * leaves the default or an earlier setting untouched.
     */
    private String tokenProxy = DEFAULT_PUSH_TOKEN_PROXY;

    /**
     * Null until set; fillWith assigns the dialplan's own list object, so edits made through
     * either model show up in both.
     */
    private ArrayList<String> stunServerAddresses;
    private ArrayList<String> dnsServerAddresses;
    /**
     * Defaults to 0, the same value as LOGGER_DISABLED, until a level is set.
     */
    private int logLevel;
    /**
     * Call rating starts enabled while the other call and messaging flags start disabled; fillWith
     * changes none of these.
     */
    private boolean callRating = true;
    private boolean callRatingQuality = false;
    private boolean callRec = false;
    private boolean needShowPush = false;
    private boolean isCellCallingModeEnabled = false;
    private boolean isMessagingEnabled = false;
    private boolean isIsolatedExtensionEnabled = false;
    /**
     * Starts true, and this class has no setter for it, so only the initializer assigns it here.
     */
    private boolean isEapEnabled = true;
    private boolean isMultipleVmBoxEnabled = false;
    private boolean isBlockListsEnabled = false;
    private boolean isCanEditSharedLists = false;
    private boolean isMessagingTemplatesEnabled = false;
    private boolean isMessagingTemplatesCanEdit = false;
    private boolean isMessagingTemplatesCanDelete = false;
    private boolean isMessagingTemplatesCanCreate = false;
    /**
     * Starts true; either setOnboardingPermissionsShown or the setter with false turns it off.
     */
    private boolean needShowOnboardingPermissions = true;
    /**
     * May hold null; getInternationalPrefix hides that by returning an empty string.
     */
    private String internationalPrefix;
    /**
     * Holds the calling code as decimal text, e.g. "1" for region US, derived in fillWith, not a
     * region name.
     */
    private String currentCountryCode;
    private String anonymousNumberPrefix;
    /**
     * Stores a DialplanModel name and reads US until fillWith or the setter changes it.
     */
    private String dialplan = DialplanModel.US;
    /**
     * Starts as "Production"; only the exact, case-sensitive value "Custom" makes fillWith keep
     * server, sipServer, webApiServer and dnsServerAddresses.
     */
    private String node = "Production";
    private String serverChat;
    private String serverWebsocketChat;
    private String serverWebsocket;
    /**
     * Boxed to give three states: null means not yet known; setMfaEnabled takes a primitive, so
     * once set the value is true or false and cannot return to null through this class.
     */
    private Boolean isMfaEnabled = null;

    @Override
    public ModelStorageType getStorageType() {
        return ModelStorageType.SHARED_PREFERENCES;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getNamespace() {
        return "configuration";
    }

    /**
     * Storage here is SHARED_PREFERENCES, so there is no SQLite table or row converter and both
     * hooks return null; callers must not rely on either.
     */
    @Override
    public String getDbTable() {
        return null;
    }

    @Override
    public IDbModelConverter getDbModelConverter() {
        return null;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getWebApiServer() {
        return webApiServer;
    }

    public void setWebApiServer(String webApiServer) {
        this.webApiServer = webApiServer;
    }

    public String getSipServer() {
        return sipServer;
    }

    public void setSipServer(String sipServer) {
        this.sipServer = sipServer;
    }

    public String getSipDomain() {
        return sipDomain;
    }

    public void setSipDomain(String sipDomain) {
        this.sipDomain = sipDomain;
    }

    public String getTokenProxy() {
        return tokenProxy;
    }

    public void setTokenProxy(String tokenProxy) {
        this.tokenProxy = tokenProxy;
    }

    public ArrayList<String> getStunServerAddresses() {
        return stunServerAddresses;
    }

    public void setStunServerAddresses(ArrayList<String> stunServerAddresses) {
        this.stunServerAddresses = stunServerAddresses;
    }

    public ArrayList<String> getDnsServerAddresses() {
        return dnsServerAddresses;
    }

    public void setDnsServerAddresses(ArrayList<String> dnsServerAddresses) {
        this.dnsServerAddresses = dnsServerAddresses;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public boolean isCallRatingEnabled() {
        return callRating;
    }

    public void setCallRating(boolean callRating) {
        this.callRating = callRating;
    }

    public boolean isCallRatingQualityEnabled() {
        return callRatingQuality;
    }

    public void setCallRatingQuality(boolean callRatingQuality) {
        this.callRatingQuality = callRatingQuality;
    }

    public boolean isCallRecEnabled() {
        return callRec;
    }

    public void setCallRec(boolean callRec) {
        this.callRec = callRec;
    }

    public boolean isNeedShowPush() {
        return needShowPush;
    }

    public void setNeedShowPush(boolean needShowPush) {
        this.needShowPush = needShowPush;
    }

    public boolean isCellCallingModeEnabled() {
        return isCellCallingModeEnabled;
    }

    public boolean isMultipleVmBoxEnabled() {
        return isMultipleVmBoxEnabled;
    }

    public void setCellCallingModeEnabled(boolean cellCallingModeEnabled) {
        isCellCallingModeEnabled = cellCallingModeEnabled;
    }

    public boolean isMessagingEnabled() {
        return isMessagingEnabled;
    }

    public void setMessagingEnabled(boolean messagingEnabled) {
        this.isMessagingEnabled = messagingEnabled;
    }

    public boolean isIsolatedExtensionEnabled() {
        return isIsolatedExtensionEnabled;
    }

    public void setIsolatedExtensionEnabled(boolean isolatedExtensionEnabled) {
        isIsolatedExtensionEnabled = isolatedExtensionEnabled;
    }

    public boolean isBlockListsEnabled() {
        return isBlockListsEnabled;
    }

    public void setBlockListsEnabled(boolean blockListsEnabled) {
        isBlockListsEnabled = blockListsEnabled;
    }

    public boolean isCanEditSharedLists() {
        return isCanEditSharedLists;
    }

    public void setCanEditSharedLists(boolean canEditSharedLists) {
        isCanEditSharedLists = canEditSharedLists;
    }

    /**
     * Returns "" instead of null, so callers can concatenate or test length without a null check;
     * a null set through the setter reads back as "".
     */
    public String getInternationalPrefix() {
        return internationalPrefix == null ? "" : internationalPrefix;
    }

    public void setInternationalPrefix(String internationalPrefix) {
        this.internationalPrefix = internationalPrefix;
    }

    public String getCurrentCountryCode() {
        return currentCountryCode;
    }

    public void setCurrentCountryCode(String currentCountryCode) {
        this.currentCountryCode = currentCountryCode;
    }

    public String getAnonymousNumberPrefix() {
        return anonymousNumberPrefix;
    }

    public void setAnonymousNumberPrefix(String anonymousNumberPrefix) {
        this.anonymousNumberPrefix = anonymousNumberPrefix;
    }

    public String getDialplan() {
        return dialplan;
    }

    public void setDialplan(String dialplan) {
        this.dialplan = dialplan;
    }

    public String getNode() {
        return node;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public boolean isEapEnabled() {
        return isEapEnabled;
    }

    public boolean isNeedShowOnboardingPermissions() {
        return needShowOnboardingPermissions;
    }

    /**
     * One-way shorthand for setNeedShowOnboardingPermissions(false).
     */
    public void setOnboardingPermissionsShown() {
        needShowOnboardingPermissions = false;
    }

    public void setNeedShowOnboardingPermissions(boolean needShowOnboardingPermissions) {
        this.needShowOnboardingPermissions = needShowOnboardingPermissions;
    }

    public String getServerChat() {
        return serverChat;
    }

    public String getServerWebsocketChat() {
        return serverWebsocketChat;
    }

    public String getServerWebsocket() {
        return serverWebsocket;
    }

    /**
     * The identity-provider, chat and websocket fields have getters but no setters here, so in
     * this class only fillWith assigns them.
     */
    public String getIamServer() {
        return iamServer;
    }

    public String getIamClientId() {
        return iamClientId;
    }

    public String getIamRedirectUri() {
        return iamRedirectUri;
    }

    /**
     * Copies region settings from a dialplan: the node check decides whether server endpoints are
     * overwritten, while the identity settings, SIP domain, STUN list, prefixes, country code, two
     * feature flags and chat and websocket URLs are always replaced, even with null.
     */
    public void fillWith(DialplanModel dialplanModel) {
        // dialplanModel must not be null; its name is recorded here and is also the region code
        // used for currentCountryCode below.
        dialplan = dialplanModel.getName();
        // A custom node keeps its manually configured servers
        if (!"Custom".equals(getNode())) {
            server = dialplanModel.getApiServerAddress();
            sipServer = dialplanModel.getSipServer();
            webApiServer = dialplanModel.getWebApiServerAddress();
            dnsServerAddresses = dialplanModel.getDnsServerAddresses();
        }
        iamServer = dialplanModel.getIamServerAddress();
        iamClientId = dialplanModel.getIamClientId();
        iamRedirectUri = dialplanModel.getIamRedirectUri();
        sipDomain = dialplanModel.getSipDomain();
        // A null or empty proxy is skipped, so tokenProxy keeps the default or whatever was set
        // earlier.
        String tokenProxy = dialplanModel.getTokenProxy();
        if (!TextUtils.isEmpty(tokenProxy)) {
            setTokenProxy(tokenProxy);
        }
        stunServerAddresses = dialplanModel.getStunServerAddresses();
        internationalPrefix = dialplanModel.getInternationalPrefix();
        // libphonenumber maps a region code to its calling code, e.g. name "US" gives 1 and "DE"
        // gives 49, stored as "1" and "49"; a region it does not recognise gives 0, stored as "0".
        currentCountryCode = Integer.toString(
                PhoneNumberUtil.getInstance().getCountryCodeForRegion(dialplanModel.getName()));
        anonymousNumberPrefix = dialplanModel.getBlockCallerIdPrefix();
        // Of the dialplan's feature flags only these two are copied; isMessagingEnabled here
        // changes only through its own setter.
        isCellCallingModeEnabled = dialplanModel.isCellularCallFeatureEnabled();
        isMultipleVmBoxEnabled = dialplanModel.isMultipleVmBoxFeatureEnabled();
        serverChat = dialplanModel.getMattermostUrl();
        serverWebsocketChat = dialplanModel.getMattermostWebsocketUrl();
        serverWebsocket = dialplanModel.getWebsocketUrl();
    }

    public boolean isMessagingTemplatesEnabled() {
        return isMessagingTemplatesEnabled;
    }

    public void setMessagingTemplatesEnabled(boolean messagingTemplatesEnabled) {
        isMessagingTemplatesEnabled = messagingTemplatesEnabled;
    }

    public boolean isMessagingTemplatesCanEdit() {
        return isMessagingTemplatesCanEdit;
    }

    public void setMessagingTemplatesCanEdit(boolean messagingTemplatesCanEdit) {
        isMessagingTemplatesCanEdit = messagingTemplatesCanEdit;
    }

    public boolean isMessagingTemplatesCanDelete() {
        return isMessagingTemplatesCanDelete;
    }

    public void setMessagingTemplatesCanDelete(boolean messagingTemplatesCanDelete) {
        isMessagingTemplatesCanDelete = messagingTemplatesCanDelete;
    }

    public boolean isMessagingTemplatesCanCreate() {
        return isMessagingTemplatesCanCreate;
    }

    public void setMessagingTemplatesCanCreate(boolean messagingTemplatesCanCreate) {
        isMessagingTemplatesCanCreate = messagingTemplatesCanCreate;
    }

    /**
     * Returns null until setMfaEnabled has been called, so callers must handle the unknown state
     * before unboxing.
     */
    @Nullable
    public Boolean isMfaEnabled() {
        return isMfaEnabled;
    }

    public void setMfaEnabled(boolean mfaEnabled) {
        isMfaEnabled = mfaEnabled;
    }
}
