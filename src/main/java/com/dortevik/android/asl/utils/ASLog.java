/*
 * Static logger that writes every message under one fixed tag with a "MSG: " prefix and, when a
 * Throwable is given, its stack trace appended. Nothing is written unless
 * SystemUtils.isDebugOrAlpha() is true, and sLogLevel then decides which priorities get through.
 */
package com.dortevik.android.asl.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * Logger class
 */
public class ASLog {

  private static final String LOG_TAG = "enterpriseOoma";
  /**
   * Higher values let more through, opposite to Android's ordering; the default ERROR (6) is above
   * WARN (5), so every priority is printed.
   */
  private static int sLogLevel = Log.ERROR;


  public static void e(String msg) {
    log(Log.ERROR, msg, null);
  }

  public static void e(String msg, Throwable tr) {
    log(Log.ERROR, msg, tr);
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

  public static void setLogLevel(int logLevel) {
    sLogLevel = logLevel;
  }

  private static void log(int priority, String msg, Throwable tr) {
    // Returns before any string work, so release builds pay only this check.
    if (!SystemUtils.isDebugOrAlpha())
      return;

    // For a null Throwable this gives an empty string, so no " Cause: " suffix is added.
    String stackTrace = Log.getStackTraceString(tr);
    if (!TextUtils.isEmpty(stackTrace)) {
      msg += " Cause: " + stackTrace;
    }
    // Each case compares against the priority just below the previous one; with
    // setLogLevel(Log.INFO) (4), VERBOSE needs > 5 and DEBUG needs > 4 and are dropped, while
    // INFO, WARN and ERROR pass.
    switch (priority) {
      case Log.VERBOSE:
        if (sLogLevel > Log.WARN)
          Log.println(Log.VERBOSE, LOG_TAG, "MSG: " + msg);
        break;
      case Log.DEBUG:
        if (sLogLevel > Log.INFO)
          Log.println(Log.DEBUG, LOG_TAG, "MSG: " + msg);
        break;
      case Log.INFO:
        if (sLogLevel > Log.DEBUG)
          Log.println(Log.INFO, LOG_TAG, "MSG: " + msg);
        break;
      case Log.WARN:
        if (sLogLevel > Log.VERBOSE)
          Log.println(Log.WARN, LOG_TAG, "MSG: " + msg);
        break;
      case Log.ERROR:
        if (sLogLevel > 0)
          Log.println(Log.ERROR, LOG_TAG, "MSG: " + msg);
    }
  }

}
