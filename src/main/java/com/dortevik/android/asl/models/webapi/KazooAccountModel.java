package com.dortevik.android.asl.models.webapi;

import com.google.gson.annotations.SerializedName;

/**
 * The company account document from `accounts/{account_id}`: `{"data": {...}}`. Besides the Kazoo
 * fields (realm, caller id) it carries the vendor's account settings: tenant, cellular bridge
 * number, feature flags under ooma_info, and the messaging templates permissions.
 */
public class KazooAccountModel {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {

        @SerializedName("id")
        private String id;

        @SerializedName("name")
        private String name;

        /** SIP realm of the account; also the SIP host when none is configured. */
        @SerializedName("realm")
        private String realm;

        /** Reseller the account belongs to, e.g. "ooma" or "regus". */
        @SerializedName("tenant")
        private String tenant;

        /** Number that bridges the user's cellular calls into the company system. */
        @SerializedName("ooma_cellular_bridge")
        private String oomaCellularBridge;

        @SerializedName("ooma_info")
        private OomaInfo oomaInfo;

        @SerializedName("caller_id")
        private CallerId callerId;

        @SerializedName("messaging_templates_enabled")
        private boolean messagingTemplatesEnabled;

        @SerializedName("can_create_messaging_templates")
        private boolean canCreateMessagingTemplates;

        @SerializedName("can_edit_messaging_templates")
        private boolean canEditMessagingTemplates;

        @SerializedName("can_delete_messaging_templates")
        private boolean canDeleteMessagingTemplates;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getRealm() {
            return realm;
        }

        public void setRealm(String realm) {
            this.realm = realm;
        }

        public String getTenant() {
            return tenant;
        }

        public void setTenant(String tenant) {
            this.tenant = tenant;
        }

        public String getOomaCellularBridge() {
            return oomaCellularBridge;
        }

        public void setOomaCellularBridge(String oomaCellularBridge) {
            this.oomaCellularBridge = oomaCellularBridge;
        }

        public OomaInfo getOomaInfo() {
            return oomaInfo;
        }

        public void setOomaInfo(OomaInfo oomaInfo) {
            this.oomaInfo = oomaInfo;
        }

        public CallerId getCallerId() {
            return callerId;
        }

        public void setCallerId(CallerId callerId) {
            this.callerId = callerId;
        }

        public boolean isMessagingTemplatesEnabled() {
            return messagingTemplatesEnabled;
        }

        public boolean canCreateMessagingTemplates() {
            return canCreateMessagingTemplates;
        }

        public boolean canEditMessagingTemplates() {
            return canEditMessagingTemplates;
        }

        public boolean canDeleteMessagingTemplates() {
            return canDeleteMessagingTemplates;
        }

        /**
         * Multi-factor verification is set in the account's ooma_info; false when that is missing.
         */
        public boolean isMfaEnabled() {
            return oomaInfo != null && oomaInfo.isMfaEnabled();
        }
    }

    /**
     * The vendor's settings of the account.
     */
    public static class OomaInfo {

        @SerializedName("feature_flags")
        private FeatureFlags featureFlags;

        @SerializedName("call_block")
        private CallBlock callBlock;

        @SerializedName("shared_list_permissions")
        private SharedListPermissions sharedListPermissions;

        @SerializedName("mfa_enabled")
        private boolean mfaEnabled;

        public FeatureFlags getFeatureFlags() {
            return featureFlags;
        }

        public CallBlock getCallBlock() {
            return callBlock;
        }

        public SharedListPermissions getSharedListPermissions() {
            return sharedListPermissions;
        }

        public boolean isMfaEnabled() {
            return mfaEnabled;
        }
    }

    public static class FeatureFlags {

        /** Users of an isolated extension see only their own calls and contacts. */
        @SerializedName("isolated_extension_enabled")
        private Boolean isolatedExtensionEnabled;

        public Boolean getIsolatedExtensionEnabled() {
            return isolatedExtensionEnabled;
        }
    }

    /**
     * Call blocking of the account. The presence of a blacklist means block lists are in use;
     * its content is not read by the app.
     */
    public static class CallBlock {

        /** Whatever JSON the server sends (object or list), or null when absent or null. */
        @SerializedName("blacklist")
        private Object blacklist;

        public Object getBlacklist() {
            return blacklist;
        }
    }

    public static class SharedListPermissions {

        /** Whether users may edit the shared contacts and block lists. */
        @SerializedName("can_edit")
        private Boolean canEdit;

        public Boolean getCanEdit() {
            return canEdit;
        }
    }

    /**
     * Caller id the company presents, Kazoo's caller_id object.
     */
    public static class CallerId {

        @SerializedName("external")
        private External external;

        public External getExternal() {
            return external;
        }
    }

    public static class External {

        @SerializedName("name")
        private String name;

        @SerializedName("number")
        private String number;

        public String getName() {
            return name;
        }

        public String getNumber() {
            return number;
        }
    }
}
