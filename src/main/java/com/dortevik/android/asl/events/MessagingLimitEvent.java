/*
 * Event carrying one message string about a messaging limit, set at construction and returned by
 * getMessage.
 */
package com.dortevik.android.asl.events;

public class MessagingLimitEvent {

    private final String message;

    public MessagingLimitEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
