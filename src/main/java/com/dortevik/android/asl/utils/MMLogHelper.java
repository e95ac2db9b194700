package com.dortevik.android.asl.utils;

import com.dortevik.android.asl.managers.ServiceManager;
import com.dortevik.android.asl.managers.interfaces.ILoggerManager;
import com.dortevik.android.asl.managers.interfaces.IMessagingManager;
import com.dortevik.android.messaging.Message;

/**
 * Writes the messaging events the client logger records.
 */
public final class MMLogHelper {

    private MMLogHelper() {
    }

    private static ILoggerManager getLoggerManager() {
        return (ILoggerManager) ServiceManager.getInstance().getManager("logger");
    }

    /**
     * A retry of the DID's messages in the given state, with their count.
     */
    public static void logMMMsgRetry(String did, Message.State state, int count) {
        getLoggerManager().logMMMsgRetry(did, state.getValue(), count);
    }

    /**
     * A messaging notification of the given type was shown.
     */
    public static void logMMMsgNotificationShow(IMessagingManager.MessagingNotificationType type) {
        getLoggerManager().logCSLEventSystemLocalNotification(type.getValue());
    }
}
