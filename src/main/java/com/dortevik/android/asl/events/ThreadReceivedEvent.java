/*
 * Carries one loaded messaging thread; the constructor keeps the given reference, which the getter
 * returns unchanged.
 */
package com.dortevik.android.asl.events;

import com.dortevik.android.asl.models.ThreadContainer;

/**
 * A messaging thread was loaded.
 */
public class ThreadReceivedEvent {

    private final ThreadContainer mThread;

    public ThreadReceivedEvent(ThreadContainer thread) {
        mThread = thread;
    }

    public ThreadContainer getThread() {
        return mThread;
    }
}
