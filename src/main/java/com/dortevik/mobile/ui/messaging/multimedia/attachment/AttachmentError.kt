/*
 * Lists the failure states an attachment can carry, with NO_ERROR meaning it has none.
 */
package com.dortevik.mobile.ui.messaging.multimedia.attachment

enum class AttachmentError {
    NO_ERROR,
    UPLOAD,
    COMPRESSION,
    UNSUPPORTED_LARGE_FILE,
    FAILED_TO_CREATE_NEW_FILE,
    INVALID_FILE_DATA,
    UNSUPPORTED_TYPE,
    UNABLE_CONNECTION,
    AIRPLANE_CONNECTION,
    NO_NETWORK_CONNECTION,
    INSUFFICIENT_STORAGE,
}
