package com.dortevik.mobile.ui.chat.multimedia.errors;

/**
 * Why a chat attachment could not be added, opened or uploaded.
 */
public enum AddMediaError {
    NO_ERROR,
    UPLOAD,
    COMPRESSION,
    UNSUPPORTED_LARGE_FILE,
    FAILED_TO_CREATE_NEW_FILE,
    UNSUPPORTED_TYPE,
    INVALID_FILE_DATA
}
