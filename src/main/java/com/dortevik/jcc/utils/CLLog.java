/*
 * Static logging facade: each level-named method forwards to the single private log method with
 * the matching android.util.Log priority and an optional throwable, while setLogLevel replaces a
 * threshold kept in shared static state.
 */
package com.dortevik.jcc.utils;

import android.util.Log;

public class CLLog {
    private static final String TAG = "SharedLibrary";

    /**
     * Starts at Log.ERROR until setLogLevel is called; because it is static, one value is shared
     * by every caller in the process.
     */
    private static int sLogLevel = Log.ERROR;

    public static void e(String msg) {
        log(Log.ERROR, msg, null);
    }

    public static void e(String msg, Throwable causeException) {
        log(Log.ERROR, msg, causeException);
    }

    public static void w(String msg) {
        log(Log.WARN, msg, null);
    }

    public static void i(String msg) {
        log(Log.INFO, msg, null);
    }

    public static void d(String msg) {
        log(Log.DEBUG, msg, null);
    }

    public static void v(String msg) {
        log(Log.VERBOSE, msg, null);
    }

    private static void log(int priority, String msg, Throwable causeException) {
    }

    public static void setLogLevel(int logLevel) {
        sLogLevel = logLevel;
    }
}
