package com.dortevik.android.asl.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Default uncaught-exception handler that hands each crash to a listener (the logger) and then
 * to the handler installed before it.
 */
public class CrashHandler implements ICrashHandler, Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler mPreviousHandler;
    private CrashListener mListener;

    @Override
    public synchronized void register(CrashListener listener) {
        mListener = listener;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Registering twice must not make this handler its own predecessor.
        if (current != this) {
            mPreviousHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public synchronized void unregister() {
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            Thread.setDefaultUncaughtExceptionHandler(mPreviousHandler);
        }
        mListener = null;
        mPreviousHandler = null;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        CrashListener listener;
        Thread.UncaughtExceptionHandler previous;
        synchronized (this) {
            listener = mListener;
            previous = mPreviousHandler;
        }
        if (listener != null) {
            try {
                listener.onCrash(new CrashData(thread, throwable, false));
            } catch (Throwable reportFailure) {
                // The original crash must still reach the previous handler.
                ASLog.e("Unable to report the crash", reportFailure);
            }
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }

    /**
     * What the logger records of one exception: its class, its message, the stack trace with
     * causes, the moment it was caught and whether the app handled it.
     */
    public static class CrashData {
        private final String name;
        private final String reason;
        private final String callStack;
        private final String threadName;
        private final double timestamp;
        private final boolean handled;

        public CrashData(Thread thread, Throwable throwable, boolean handled) {
            this.name = throwable.getClass().getName();
            this.reason = throwable.getMessage() == null ? "" : throwable.getMessage();
            StringWriter trace = new StringWriter();
            throwable.printStackTrace(new PrintWriter(trace));
            this.callStack = trace.toString();
            this.threadName = thread == null ? "" : thread.getName();
            this.timestamp = System.currentTimeMillis() / 1000.0;
            this.handled = handled;
        }

        public String getName() {
            return name;
        }

        public String getReason() {
            return reason;
        }

        /**
         * The thread name comes first, then the trace with its causes as printStackTrace writes it.
         */
        public String getCallStack() {
            return "Thread: " + threadName + "\n" + callStack;
        }

        public String getThreadName() {
            return threadName;
        }

        /**
         * Seconds since the epoch, with the milliseconds as fraction.
         */
        public double getTimestamp() {
            return timestamp;
        }

        public boolean isHandled() {
            return handled;
        }
    }
}
