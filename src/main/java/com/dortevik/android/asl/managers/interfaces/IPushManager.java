/*
 * Extends the common push manager contract with tag constants for inbound fax, messaging limits,
 * messaging, config change and chat.
 */
package com.dortevik.android.asl.managers.interfaces;

public interface IPushManager extends ICommonPushManager {
    String TAG_INBOUND_FAX = "inbound_fax";
    String TAG_MESSAGING_LIMITS = "messaging-limits";
    String TAG_MESSAGING = "messaging";
    String TAG_CONFIG_CHANGE = "config_change";
    String TAG_CHAT = "mattermost";
}
