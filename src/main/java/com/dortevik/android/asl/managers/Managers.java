/*
 * Defines the string keys that ManagerFactory matches to build the app-specific managers, in
 * addition to the shared keys inherited from CommonManagers.
 */
package com.dortevik.android.asl.managers;

public interface Managers extends CommonManagers {

    String MESSAGING_MANAGER = "messaging_manager";
    String BLACKHOLE_NOTIFICATIONS_MANAGER = "blackhole_notifications";
    String MESSAGING_SETTINGS_MANAGER = "messaging_setting_manager";
    String COUNTERS_MANAGER = "counters_manager";
    /**
     * Lookups match this string value, which is what callers must pass to get
     * UserPresenceManagerImpl.
     */
    String USER_PRESENCE_MANAGER = "mattermost_user_manager";
    String MATTERMOST_CHAT_MANAGER = "mattermost_chat";
    String REVIEW_MANAGER = "review_manager";
    String FEATURE_MANAGER = "feature_manager";

    String ACCESS_TOKEN_MANAGER = "access_token_manager";
    String USER_CHOICE_FEATURE_MANAGER = "user_choice_feature_manager";
    String PROFILE_EVENTS_MANAGER = "profile_events_manager";
    String FAX_MANAGER = "fax_manager";
    String VM_GREETINGS_MANAGER = "voicemail_greetings_manager";
}
