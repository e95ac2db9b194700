/*
 * String keys under which managers are registered with and looked up from ServiceManager. As
 * interface fields they are implicitly public static final compile-time constants. CallLogsManager
 * looks managers up with the literal values "web_api", "account" and "model_storage", which equal
 * WEB_API_MANAGER, ACCOUNT_MANAGER and MODEL_STORAGE_MANAGER here.
 */
package com.dortevik.android.asl.managers;

/***
 * Common managers names in service manager
 */
@SuppressWarnings("PMD.ServiceManagerReferencesRule")
public interface CommonManagers {
    String LOGIN_MANAGER = "login";
    String ACCOUNT_MANAGER = "account";
    String CALL_MANAGER = "call";
    String PREFERENCE_MANAGER = "preference";
    String ENCRYPTED_PREFERENCE_MANAGER = "encrypted_preference";
    String AUDIO_MANAGER = "audio";
    String PUSH_NOTIFICATION_MANAGER = "push_notification";
    /**
     * Lookups compare the string value, not the constant name, so the "_v2" suffix must match
     * exactly what the manager is registered under.
     */
    String PUSH_TOKEN_MANAGER = "push_token_v2";
    String MODEL_STORAGE_MANAGER = "model_storage";
    String WEB_API_MANAGER = "web_api";

    String USER_NOTIFICATION_MANAGER = "user_notification";
    /**
     * This value includes a "_manager" suffix that most keys above lack; keys are matched as exact
     * strings.
     */
    String VERIFICATION_MANAGER = "verification_manager";

    String APP_STATE_MANAGER = "app_state";
    String LOCALIZATION_MANAGER = "localization";

    String CALLLOGS_MANAGER = "calllogs";
    String DEVICES_MANAGER = "devices";
    /**
     * The only camelCase key; any caller using an underscore spelling would not find this manager.
     */
    String CONNECTIVITY_MANAGER = "connectivityManager";

    String EXTENSION_MANAGER = "extension_manager";

    String LOGGER_MANAGER = "logger";

    String CONTACT_MANAGER = "contacts";
    String FAVORITES_MANAGER = "favorites_manager";
    String VOICEMAILS_MANAGER = "voicemails_manager";
    String GENERAL_CONTACTS_MANAGER = "general_contacts_manager";
    String PERSONAL_CONTACTS_MANAGER = "personal_contacts_manager";
    String SHARED_CONTACTS_MANAGER = "shared_contacts_manager";
    String BOOK_CONTACTS_MANAGER = "book_contacts_manager";
    String MESSAGING_TEMPLATE_MANAGER = "messaging_template_manager";
    String ACCOUNT_PREFERENCES_MANAGER = "account_prefs";
    String BLOCK_LIST_MANAGER = "block_list";
    String KEY_STORE_MANAGER = "key_store";
    String CALL_PARK_MANAGER = "call_park_manager";
    String CALL_HANDLING_MANAGER = "call_handling_manager";
    String CONFIGURATION_MANAGER = "configuration";

}
