/*
 * Carries the next page of messaging threads; the list is stored as passed, so poster and readers
 * share one list.
 */
package com.dortevik.android.asl.events;

import com.dortevik.android.asl.models.ThreadContainer;

import java.util.List;

/**
 * The next page of messaging threads.
 */
public class ThreadsNextLoadedEvent {

    private final List<ThreadContainer> mThreads;

    public ThreadsNextLoadedEvent(List<ThreadContainer> threads) {
        mThreads = threads;
    }

    public List<ThreadContainer> getThreads() {
        return mThreads;
    }
}
