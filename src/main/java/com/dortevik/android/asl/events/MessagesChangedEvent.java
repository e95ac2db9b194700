/*
 * Immutable event naming the message threads whose content changed, so receivers can refresh just
 * those.
 */
package com.dortevik.android.asl.events;

import com.dortevik.android.messaging.ThreadIdentifier;

/**
 * Messages of these threads changed.
 */
public class MessagesChangedEvent {

    /**
     * Held as an Iterable, so receivers can only walk it, with no size or indexed access.
     */
    private final Iterable<ThreadIdentifier> mThreadIdentifiers;

    public MessagesChangedEvent(Iterable<ThreadIdentifier> threadIdentifiers) {
        mThreadIdentifiers = threadIdentifiers;
    }

    public Iterable<ThreadIdentifier> getThreadIdentifiers() {
        return mThreadIdentifiers;
    }
}
