package com.dortevik.android.asl.multimedia.web.errors;

/**
 * Upload failures other than connection errors ({@link WebError}).
 */
public enum UploadError {
    /** The server accepted the request but gave no media id back. */
    NULL_DATA
}
