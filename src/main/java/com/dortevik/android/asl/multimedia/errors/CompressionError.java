package com.dortevik.android.asl.multimedia.errors;

/**
 * Why an MMS attachment could not be prepared.
 */
public enum CompressionError {
    /** The media type cannot be sent by MMS. */
    UNSUPPORTED_TYPE,
    /** Larger than an MMS allows, even after compression. */
    MAX_SIZE_EXCEEDED,
    /** The prepared data could not be written to a file. */
    FAIL_SAVE_FILE,
    /** The attachment could not be opened, or has no type. */
    FAIL_OPEN_STREAM,
    /** The attachment could not be read. */
    FAIL_READ_STREAM,
    /** The compression itself failed. */
    COMPRESSION_INTERNAL,
    /** The media type has no thumbnail. */
    THUMBNAIL_NOT_APPLICABLE
}
