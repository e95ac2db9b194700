package com.dortevik.android.asl.models;

import com.dortevik.android.asl.managers.storage.IDbModelConverter;
import com.dortevik.android.asl.managers.storage.converters.AccountConverterFullCredentials;
import com.dortevik.android.asl.managers.storage.tables.AccountTable;
import com.dortevik.android.asl.sip.SipService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A signed-in (or previously signed-in) account: its identity on the server, SIP credentials,
 * accepted terms and the feature flags last fetched for it. Stored as one row of the account
 * table; AccountConverter, AccountConverterSip and AccountConverterFullCredentials choose how much
 * of it (no secrets, SIP password, or SIP and account password) is written and read.
 */
public class AccountModel implements ModelInterface {

    /**
     * Calling directions the user accepted the terms for. The value is what the table stores.
     */
    public enum CallMode {
        DISABLED(0),
        INBOUND(1),
        OUTBOUND(2),
        INBOUND_AND_OUTBOUND(3);

        private final int value;

        CallMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unknown values give DISABLED.
         */
        public static CallMode fromInteger(int value) {
            for (CallMode mode : values()) {
                if (mode.value == value) {
                    return mode;
                }
            }
            return DISABLED;
        }
    }

    /**
     * Media the account's calls use. The value is what the table stores.
     */
    public enum MEDIA {
        AUDIO(0),
        VIDEO(1);

        private final int value;

        MEDIA(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unknown values give AUDIO.
         */
        public static MEDIA fromInteger(int value) {
            for (MEDIA media : values()) {
                if (media.value == value) {
                    return media;
                }
            }
            return AUDIO;
        }
    }

    /**
     * HD voice setting. The value is what the table stores.
     */
    public enum HDState {
        AUTO(0),
        ON(1),
        OFF(2);

        private final int value;

        HDState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unknown values give AUTO.
         */
        public static HDState fromInteger(int value) {
            for (HDState state : values()) {
                if (state.value == value) {
                    return state;
                }
            }
            return AUTO;
        }
    }

    /**
     * Reseller the account belongs to; it picks support numbers and legal pages. The value is the
     * tenant name the server sends and the table stores.
     */
    public enum Tenant {
        UNKNOWN(""),
        OOMA("ooma"),
        REGUS("regus");

        private final String value;

        Tenant(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Matches the name ignoring case; null, empty and unknown names give UNKNOWN.
         */
        public static Tenant fromString(String value) {
            if (value != null) {
                String name = value.trim().toLowerCase(Locale.ROOT);
                for (Tenant tenant : values()) {
                    if (tenant != UNKNOWN && tenant.value.equals(name)) {
                        return tenant;
                    }
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * The account's call park feature code. Parking dials "*" + prefix + slot number.
     */
    public static class CallPark {

        /**
         * Null while the account has no park-and-retrieve call flow.
         */
        private Integer prefix;

        public Integer getPrefix() {
            return prefix;
        }

        public void setPrefix(Integer prefix) {
            this.prefix = prefix;
        }

        /**
         * A stored 0 (an empty column reads back as 0) counts as no prefix.
         */
        public boolean isAvailable() {
            return prefix != null && prefix > 0;
        }

        /**
         * "*" followed by the prefix, e.g. "*7"; empty when call park is not available.
         */
        public String getPrefixWithAsterisk() {
            return isAvailable() ? "*" + prefix : "";
        }
    }

    private int id = 0;
    private String displayName;
    private boolean active;
    private SipService.Transport transport = SipService.Transport.AUTO;
    private MEDIA media = MEDIA.AUDIO;
    private String login;
    private String host;
    private int port;
    private String oomaUrl;
    private HDState useHdState = HDState.AUTO;
    private boolean outboundAccepted;
    private boolean inboundAccepted;
    private boolean accepted911;
    private CallMode callingMode = CallMode.DISABLED;
    private String level;
    private String extension;
    private String customerPk;
    private String sipLogin;
    private String sipPassword;
    private String sipRealm;
    private String password;
    private int ratingsCounter;
    private boolean pickUpTimeDefined;
    private boolean onboardingPassed;
    private Tenant tenant = Tenant.UNKNOWN;
    private boolean needToShowCellFlow;
    private boolean needToShowCellDialog = true;
    private String messagingDID;
    private DidsWithStatus.DidStatus didStatus = DidsWithStatus.DidStatus.NOT_AVAILABLE;
    private String accountId;
    private String ownerId;
    private String deviceId;
    private long roamingCheckTs;
    private CallRecordingAvailability callRecordingStatus = CallRecordingAvailability.NOT_AVAILABLE;
    private boolean doNotDisturbState;
    private boolean faxesEnabled;
    private boolean useAppRingtone;
    private final CallPark callPark = new CallPark();
    private CellularAvailability cellularAvailability = CellularAvailability.UNKNOWN;
    private boolean sso;
    /**
     * IAM role the account signed in with; null for accounts not signed in through IAM.
     */
    private Long roleId;
    private boolean callScreeningEnabled;
    private boolean ringDevicesInSpecificOrderEnabled;
    /**
     * Messaging DIDs loaded from storage for this login and extension; not a table column.
     */
    private List<String> dids = new ArrayList<>();

    @Override
    public ModelStorageType getStorageType() {
        return ModelStorageType.SQLITE_DB;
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
        return "account";
    }

    @Override
    public String getDbTable() {
        return AccountTable.TABLE_ACCOUNT;
    }

    /**
     * The default converter keeps every credential; callers that must not read or write the
     * passwords pass AccountConverter or AccountConverterSip explicitly.
     */
    @Override
    public IDbModelConverter getDbModelConverter() {
        return new AccountConverterFullCredentials();
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public SipService.Transport getTransport() {
        return transport;
    }

    public void setTransport(SipService.Transport transport) {
        this.transport = transport;
    }

    public MEDIA getMedia() {
        return media;
    }

    public void setMedia(MEDIA media) {
        this.media = media;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getOomaUrl() {
        return oomaUrl;
    }

    public void setOomaUrl(String oomaUrl) {
        this.oomaUrl = oomaUrl;
    }

    public HDState getUseHdState() {
        return useHdState;
    }

    public void setUseHdState(HDState useHdState) {
        this.useHdState = useHdState;
    }

    public boolean isOutboundAccepted() {
        return outboundAccepted;
    }

    public void setOutboundAccepted(boolean outboundAccepted) {
        this.outboundAccepted = outboundAccepted;
    }

    public boolean isInboundAccepted() {
        return inboundAccepted;
    }

    public void setInboundAccepted(boolean inboundAccepted) {
        this.inboundAccepted = inboundAccepted;
    }

    public boolean is911Accepted() {
        return accepted911;
    }

    public void set911Accepted(boolean accepted) {
        this.accepted911 = accepted;
    }

    public CallMode getCallingMode() {
        return callingMode;
    }

    public void setCallingMode(CallMode callingMode) {
        this.callingMode = callingMode;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getCustomerPk() {
        return customerPk;
    }

    public void setCustomerPk(String customerPk) {
        this.customerPk = customerPk;
    }

    public String getSipLogin() {
        return sipLogin;
    }

    public void setSipLogin(String sipLogin) {
        this.sipLogin = sipLogin;
    }

    public String getSipPassword() {
        return sipPassword;
    }

    public void setSipPassword(String sipPassword) {
        this.sipPassword = sipPassword;
    }

    public String getSipRealm() {
        return sipRealm;
    }

    public void setSipRealm(String sipRealm) {
        this.sipRealm = sipRealm;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getRatingsCounter() {
        return ratingsCounter;
    }

    public void setRatingsCounter(int ratingsCounter) {
        this.ratingsCounter = ratingsCounter;
    }

    public boolean isPickUpTimeDefined() {
        return pickUpTimeDefined;
    }

    public void setPickUpTimeDefined(boolean pickUpTimeDefined) {
        this.pickUpTimeDefined = pickUpTimeDefined;
    }

    public boolean isOnboardingPassed() {
        return onboardingPassed;
    }

    /**
     * Same value as isOnboardingPassed, so Kotlin callers can use the property onboardingPassed.
     */
    public boolean getOnboardingPassed() {
        return onboardingPassed;
    }

    public void setOnboardingPassed(boolean onboardingPassed) {
        this.onboardingPassed = onboardingPassed;
    }

    public Tenant getTenant() {
        return tenant;
    }

    public void setTenant(Tenant tenant) {
        this.tenant = tenant;
    }

    public boolean isNeedToShowCellFlow() {
        return needToShowCellFlow;
    }

    public void setShowCellFlow(boolean needToShowCellFlow) {
        this.needToShowCellFlow = needToShowCellFlow;
    }

    public boolean isNeedToShowCellDialog() {
        return needToShowCellDialog;
    }

    public void setNeedToShowCellDialog(boolean needToShowCellDialog) {
        this.needToShowCellDialog = needToShowCellDialog;
    }

    public String getMessagingDID() {
        return messagingDID;
    }

    public void setMessagingDID(String messagingDID) {
        this.messagingDID = messagingDID;
    }

    public DidsWithStatus.DidStatus getDidStatus() {
        return didStatus;
    }

    public void setDidStatus(DidsWithStatus.DidStatus didStatus) {
        this.didStatus = didStatus;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getRoamingCheckTs() {
        return roamingCheckTs;
    }

    public void setRoamingCheckTs(long roamingCheckTs) {
        this.roamingCheckTs = roamingCheckTs;
    }

    public CallRecordingAvailability getCallRecordingStatus() {
        return callRecordingStatus;
    }

    public void setCallRecordingStatus(CallRecordingAvailability callRecordingStatus) {
        this.callRecordingStatus = callRecordingStatus;
    }

    public boolean getDoNotDisturbState() {
        return doNotDisturbState;
    }

    public void setDoNotDisturbState(boolean doNotDisturbState) {
        this.doNotDisturbState = doNotDisturbState;
    }

    public boolean isFaxesEnabled() {
        return faxesEnabled;
    }

    /**
     * Same value as isFaxesEnabled, so Kotlin callers can use the property faxesEnabled.
     */
    public boolean getFaxesEnabled() {
        return faxesEnabled;
    }

    public void setFaxesEnabled(boolean faxesEnabled) {
        this.faxesEnabled = faxesEnabled;
    }

    public boolean isUseAppRingtone() {
        return useAppRingtone;
    }

    public void setUseAppRingtone(boolean useAppRingtone) {
        this.useAppRingtone = useAppRingtone;
    }

    /**
     * Never null; its prefix is null until the park feature code is fetched.
     */
    public CallPark getCallPark() {
        return callPark;
    }

    public CellularAvailability getCellularAvailability() {
        return cellularAvailability;
    }

    public void setCellularAvailability(CellularAvailability cellularAvailability) {
        this.cellularAvailability = cellularAvailability;
    }

    /**
     * Sets AVAILABLE or NOT_AVAILABLE from the server's cellular flag.
     */
    public void setCellularAvailability(boolean isCellularEnabled) {
        this.cellularAvailability = CellularAvailability.fromBoolean(isCellularEnabled);
    }

    public boolean isSso() {
        return sso;
    }

    public void setSso(boolean sso) {
        this.sso = sso;
    }

    public Long getRoleId() {
        return roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }

    public boolean isCallScreeningEnabled() {
        return callScreeningEnabled;
    }

    /**
     * Same value as isCallScreeningEnabled, so Kotlin callers can use the property
     * callScreeningEnabled.
     */
    public boolean getCallScreeningEnabled() {
        return callScreeningEnabled;
    }

    public void setCallScreeningEnabled(boolean callScreeningEnabled) {
        this.callScreeningEnabled = callScreeningEnabled;
    }

    public boolean isRingDevicesInSpecificOrderEnabled() {
        return ringDevicesInSpecificOrderEnabled;
    }

    public void setRingDevicesInSpecificOrderEnabled(boolean ringDevicesInSpecificOrderEnabled) {
        this.ringDevicesInSpecificOrderEnabled = ringDevicesInSpecificOrderEnabled;
    }

    public List<String> getDids() {
        return dids;
    }

    /**
     * A null list is kept as an empty one.
     */
    public void setDids(List<String> dids) {
        this.dids = dids != null ? dids : new ArrayList<>();
    }

    /**
     * Identifies the account in logs without exposing credentials.
     */
    @Override
    public String toString() {
        return "AccountModel{login=" + login + ", extension=" + extension + ", accountId=" + accountId
                + ", active=" + active + ", sso=" + sso + '}';
    }
}
