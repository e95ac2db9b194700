package com.dortevik.mobile.ui.messaging.multimedia.errors

/**
 * Why received media could not be downloaded and opened.
 */
enum class GetMediaError {
    NULL_DATA,
    FAILED_TO_CREATE_DIRECTORY_OR_FILE,
    UNKNOWN_ERROR,
}
