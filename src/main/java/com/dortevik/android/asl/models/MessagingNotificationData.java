package com.dortevik.android.asl.models;

import com.dortevik.android.asl.managers.interfaces.IMessagingManager;
import com.dortevik.android.messaging.Message;
import com.dortevik.android.messaging.ThreadIdentifier;

import java.util.ArrayList;
import java.util.List;

/**
 * What one messaging notification shows: the box and thread the messages arrived in, the kind of
 * notification, and the messages themselves.
 */
public class MessagingNotificationData {

    private final String boxId;
    private final ThreadIdentifier threadIdentifier;
    private final IMessagingManager.MessagingNotificationType messagingNotificationType;
    private final List<Message> messages;

    /**
     * A null message list is kept as an empty one.
     */
    public MessagingNotificationData(String boxId, ThreadIdentifier threadIdentifier,
                                     IMessagingManager.MessagingNotificationType messagingNotificationType,
                                     List<Message> messages) {
        this.boxId = boxId;
        this.threadIdentifier = threadIdentifier;
        this.messagingNotificationType = messagingNotificationType;
        this.messages = messages != null ? messages : new ArrayList<>();
    }

    public String getBoxId() {
        return boxId;
    }

    public ThreadIdentifier getThreadIdentifier() {
        return threadIdentifier;
    }

    public IMessagingManager.MessagingNotificationType getMessagingNotificationType() {
        return messagingNotificationType;
    }

    public List<Message> getMessages() {
        return messages;
    }
}
