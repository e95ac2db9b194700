package com.dortevik.android.asl.utils;

/**
 * Runs work on the UI thread; presenters use it so tests can run the work directly.
 */
public interface IThreadScheduler {
    void runOnUiThread(Runnable runnable);
}
