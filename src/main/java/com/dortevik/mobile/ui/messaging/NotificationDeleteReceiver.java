/*
 * Handles the broadcast sent when a messaging notification is dismissed. It ignores any other
 * action. For a matching action it reads the thread id, box id and notification type extras and
 * hands them to MessagingNotificationController; extras that are absent arrive as null.
 */
package com.dortevik.mobile.ui.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dortevik.android.asl.managers.interfaces.IMessagingManager;

public class NotificationDeleteReceiver extends BroadcastReceiver {

    public static final String ACTION_MSG_NOTIFICATION_DELETED = "com.voxter.mobile.MSG_NOTIFICATION_DELETED";
    public static final String EXTRA_NOTIFICATION_THREAD_ID = "notification_thread_id";
    public static final String EXTRA_NOTIFICATION_BOX_ID = "notification_box_id";
    public static final String EXTRA_NOTIFICATION_TYPE = "notification_type";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (ACTION_MSG_NOTIFICATION_DELETED.equals(action)) {
            String threadID = intent.getStringExtra(EXTRA_NOTIFICATION_THREAD_ID);
            String boxID = intent.getStringExtra(EXTRA_NOTIFICATION_BOX_ID);
            IMessagingManager.MessagingNotificationType type = (IMessagingManager.MessagingNotificationType) intent.getSerializableExtra(EXTRA_NOTIFICATION_TYPE);

            MessagingNotificationController.getInstance().notificationDeleted(threadID, boxID, type);
        }
    }
}
