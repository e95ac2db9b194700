/*
 * Wraps newly received messages and the ThreadIdentifier of their thread in one event object. Both
 * values are stored as passed in, and the getters return the same references without copying.
 */
package com.dortevik.android.asl.events;

import com.dortevik.android.messaging.Message;
import com.dortevik.android.messaging.ThreadIdentifier;

import java.util.List;

public class MessagesReceivedEvent {

    private List<Message> mMessages;
    private ThreadIdentifier mThreadIdentifier;

    public MessagesReceivedEvent(List<Message> messages, ThreadIdentifier threadIdentifier) {
        mMessages = messages;
        mThreadIdentifier = threadIdentifier;
    }

    public List<Message> getMessages() {
        return mMessages;
    }

    public ThreadIdentifier getThreadIdentifier() {
        return mThreadIdentifier;
    }
}
