package com.dortevik.jcc;

/**
 * Callbacks of the native logger to the app, passed to JniCLWrapper.initCL.
 */
public interface IClientLoggerListener {

    /**
     * The record store has grown past the size at which it should be uploaded. Called once each
     * time the store crosses that size, on the thread that logged the record that crossed it,
     * after the logger has released its lock (so the receiver may call back into the logger).
     *
     * @param pendingRecords how many records wait in the store
     */
    void onUploadRequired(int pendingRecords);
}
