package com.dortevik.jcc;

import com.dortevik.jcc.utils.CLLog;

/**
 * Loads the native library of the client logger. Until load() has returned LOADED, no method of
 * JniCLWrapper may be called.
 */
public final class SharedLibraryLoader {

    /**
     * Name passed to System.loadLibrary: the file is lib{@value}.so on java.library.path.
     */
    public static final String LIBRARY_NAME = "clientlogger";

    public enum State {
        /**
         * Nothing loaded yet, or the last attempt could not find or open the library (or it is
         * already loaded by another class loader of this JVM). Another attempt may succeed.
         */
        NOT_LOADED,
        /**
         * The library is loaded and answers its natives.
         */
        LOADED,
        /**
         * The library opened but does not bind the natives of JniCLWrapper (another build).
         * Loading again does not help.
         */
        INCOMPATIBLE
    }

    private static State sState = State.NOT_LOADED;

    private SharedLibraryLoader() {
    }

    /**
     * Loads the library once; later calls return the first successful or final result at once.
     */
    public static synchronized State load() {
        if (sState != State.NOT_LOADED) {
            return sState;
        }
        try {
            System.loadLibrary(LIBRARY_NAME);
        } catch (UnsatisfiedLinkError | SecurityException e) {
            CLLog.e("Unable to load lib" + LIBRARY_NAME, e);
            return sState;
        }
        // A library that opened but was built for other natives fails on the first call.
        try {
            CLLog.i("Client logger " + JniCLWrapper.getVersion() + " loaded");
            sState = State.LOADED;
        } catch (UnsatisfiedLinkError e) {
            CLLog.e("lib" + LIBRARY_NAME + " does not bind the client logger natives", e);
            sState = State.INCOMPATIBLE;
        }
        return sState;
    }

    public static synchronized State getState() {
        return sState;
    }
}
