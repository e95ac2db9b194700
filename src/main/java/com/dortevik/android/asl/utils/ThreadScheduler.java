package com.dortevik.android.asl.utils;

/**
 * Runs work on the main thread: at once when already there, else posted to it.
 */
public class ThreadScheduler implements IThreadScheduler {

    @Override
    public void runOnUiThread(Runnable runnable) {
        ThreadUtils.performOnUiThread(runnable);
    }
}
