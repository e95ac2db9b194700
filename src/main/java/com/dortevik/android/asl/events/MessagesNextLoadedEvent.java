/*
 * Wraps a further batch of loaded messages and the ThreadIdentifier of their thread in one event
 * object. Both values are kept as passed in, and the getters return the same references unchanged.
 */
package com.dortevik.android.asl.events;

import com.dortevik.android.messaging.Message;
import com.dortevik.android.messaging.ThreadIdentifier;

import java.util.List;

public class MessagesNextLoadedEvent {

    private List<Message> mMessages;
    private ThreadIdentifier mThreadIdentifier;

    public MessagesNextLoadedEvent(List<Message> messages, ThreadIdentifier threadIdentifier) {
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
