/*
 * Handles dismissals of chat and voicemail notifications. The intent action chooses the branch: a
 * chat action passes the channel id extra to the chat notification controller, and a voicemail
 * action cancels the unread voicemail notification for the box id extra. An action that matches
 * neither constant does nothing.
 */
package com.dortevik.mobile.ui.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dortevik.mobile.notifications.NotificationsController;

public class NotificationDeleteReceiver extends BroadcastReceiver {

    public static final String ACTION_CHAT_NOTIFICATION_DELETED = "com.voxter.mobile.CHAT_NOTIFICATION_DELETED";
    public static final String EXTRA_CHAT_CHANNEL_ID = "notification_chat_channel_id";

    public static final String ACTION_VM_NOTIFICATION_DELETED = "com.voxter.mobile.VM_NOTIFICATION_DELETED";
    public static final String EXTRA_VM_BOX_ID = "notification_vm_box_id";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (ACTION_CHAT_NOTIFICATION_DELETED.equals(intent.getAction())) {
            String channelId = intent.getStringExtra(EXTRA_CHAT_CHANNEL_ID);
            ChatNotificationController.getInstance().onChatNotificationDeleted(channelId);
        }
        if (ACTION_VM_NOTIFICATION_DELETED.equals(intent.getAction())) {
            String voicemailBoxId = intent.getStringExtra(EXTRA_VM_BOX_ID);
            // Uses the application context, so the cancel call does not hold the receiver's
            // short-lived context.
            NotificationsController.cancelUnreadVoicemailsNotification(context.getApplicationContext(), voicemailBoxId);
        }
    }

}
