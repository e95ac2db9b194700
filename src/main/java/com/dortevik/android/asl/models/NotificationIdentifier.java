/*
 * Builds a value key for a messaging notification from a box id and a thread id. equals and
 * hashCode both use the pair, so two instances with the same ids land on the same map entry.
 */
package com.dortevik.android.asl.models;

import java.util.Objects;

/**
 * Identifies one messaging notification: the messaging box and the thread it is shown for.
 * Compared by value, so it can key maps of pending notifications.
 */
public final class NotificationIdentifier {

    private final String messagingBoxId;
    private final String threadIdentifier;

    public NotificationIdentifier(String messagingBoxId, String threadIdentifier) {
        this.messagingBoxId = messagingBoxId;
        this.threadIdentifier = threadIdentifier;
    }

    public String getMessagingBoxId() {
        return messagingBoxId;
    }

    public String getThreadIdentifier() {
        return threadIdentifier;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NotificationIdentifier)) {
            return false;
        }
        NotificationIdentifier that = (NotificationIdentifier) o;
        // Objects.equals lets either field be null: two identifiers with null box ids and equal
        // threads compare equal.
        return Objects.equals(messagingBoxId, that.messagingBoxId)
                && Objects.equals(threadIdentifier, that.threadIdentifier);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, which keeps the contract HashMap keys
        // rely on.
        return Objects.hash(messagingBoxId, threadIdentifier);
    }

    @Override
    public String toString() {
        return "NotificationIdentifier{box=" + messagingBoxId + ", thread=" + threadIdentifier + '}';
    }
}
