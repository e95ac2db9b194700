package com.dortevik.android.asl.utils;

/**
 * Catches the exceptions that no thread handles and reports each one before the app dies.
 */
public interface ICrashHandler {

    /**
     * Becomes the default uncaught-exception handler. The handler that was installed before keeps
     * running after the listener, so the platform still ends the process as usual.
     */
    void register(CrashListener listener);

    /**
     * Puts the previous default handler back.
     */
    void unregister();

    interface CrashListener {

        /**
         * Runs on the crashing thread, just before the process goes down: it must finish its work
         * (write and flush) before returning.
         */
        void onCrash(CrashHandler.CrashData crashData);
    }
}
