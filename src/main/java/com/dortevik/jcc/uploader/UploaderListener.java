package com.dortevik.jcc.uploader;

/**
 * Told by the native logger how an upload started with JniCLWrapper.uploadAllRecords went. The
 * call comes on the thread that started the upload, before uploadAllRecords returns.
 *
 * The sent records stay in the logger's pending batch until the receiver answers with
 * JniCLWrapper.uploaded: true drops the batch, false puts its records back in the store so that
 * the next upload sends them again.
 */
public interface UploaderListener {

    /**
     * @param success whether the records and the debug log reached the collector
     * @param message what happened, for the log (a count of sent records, or the error)
     */
    void onUploadFinished(boolean success, String message);
}
