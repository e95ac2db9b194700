package com.dortevik.android.asl.multimedia.web.errors;

/**
 * Download failures other than connection errors ({@link WebError}).
 */
public enum DownloadError {
    /** The server answered without content. */
    ERROR_NULL_DATA,
    /** The thumbnail was asked for, but the media has none. */
    ERROR_NO_THUMBNAIL_BUT_DESIRED,
    /** The downloaded content could not be saved to a file. */
    ERROR_FAILED_TO_SAVE_FILE
}
