package com.dortevik.android.asl.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main (UI) thread.
 */
public final class ThreadUtils {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private ThreadUtils() {
    }

    public static boolean isOnUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs the action at once when called on the main thread, else posts it there.
     */
    public static void performOnUiThread(Runnable action) {
        if (isOnUiThread()) {
            action.run();
        } else {
            sMainHandler.post(action);
        }
    }

    public static void performOnUiThreadDelayed(Runnable action, long delayMs) {
        sMainHandler.postDelayed(action, delayMs);
    }
}
