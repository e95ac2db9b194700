package com.dortevik.android.asl.events;

import android.util.Pair;

import com.dortevik.android.asl.managers.interfaces.IMessagingManager;
import com.dortevik.android.asl.models.NotificationIdentifier;

import java.util.List;

/**
 * Messaging notifications to remove, each a thread of a box with its notification type; or all
 * of them when needToCancelAll is set.
 */
public class MsgNotificationDeleteEvent {

    private final List<Pair<NotificationIdentifier, IMessagingManager.MessagingNotificationType>> mNotifications;
    private final boolean mNeedToCancelAll;

    public MsgNotificationDeleteEvent(List<Pair<NotificationIdentifier, IMessagingManager.MessagingNotificationType>> notifications,
            boolean needToCancelAll) {
        mNotifications = notifications;
        mNeedToCancelAll = needToCancelAll;
    }

    public List<Pair<NotificationIdentifier, IMessagingManager.MessagingNotificationType>> getNotifications() {
        return mNotifications;
    }

    public boolean isNeedToCancelAll() {
        return mNeedToCancelAll;
    }
}
