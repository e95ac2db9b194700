package com.dortevik.android.asl.events;

import com.dortevik.android.asl.models.ThreadContainer;

import java.util.List;

/**
 * The first page of messaging threads, replacing those loaded before.
 */
public class ThreadsReceivedEvent {

    private final List<ThreadContainer> mThreads;

    public ThreadsReceivedEvent(List<ThreadContainer> threads) {
        mThreads = threads;
    }

    public List<ThreadContainer> getThreads() {
        return mThreads;
    }
}
