package com.dortevik.mobile.ui.messaging.multimedia.errors

/**
 * Why an attachment could not be added to or sent with a message.
 */
enum class AddMediaError {
    NO_ERROR,
    UPLOAD,
    COMPRESSION,
    UNSUPPORTED_LARGE_FILE,
    FAILED_TO_CREATE_NEW_FILE,
    UNSUPPORTED_TYPE,
    INVALID_FILE_DATA,
}
