/*
 * Holds the mutable state of one attachment, and converts web and add-media errors into the single
 * AttachmentError type that this state carries.
 */
package com.dortevik.mobile.ui.messaging.multimedia.attachment

import android.net.Uri
import com.dortevik.mobile.ui.messaging.multimedia.MediaItemType
import com.dortevik.mobile.ui.messaging.multimedia.errors.AddMediaError
import com.dortevik.mobile.ui.messaging.multimedia.web.UiWebError

/**
 * Every property is a var, so holders can update readiness, error and text on the same instance.
 */
class AttachmentVO(
    var mediaId: String,
    var mediaItemType: MediaItemType,
    var uri: Uri,
    var isReady: Boolean,
    var error: AttachmentError,
    var errorText: String,
)

/**
 * The when has no else, so a new UiWebError value will not compile until it is mapped here; each
 * value maps to the AttachmentError of the same name.
 */
fun UiWebError.toAttachmentError(): AttachmentError {
    return when (this) {
        UiWebError.UNABLE_CONNECTION -> AttachmentError.UNABLE_CONNECTION
        UiWebError.AIRPLANE_CONNECTION -> AttachmentError.AIRPLANE_CONNECTION
        UiWebError.NO_NETWORK_CONNECTION -> AttachmentError.NO_NETWORK_CONNECTION
        UiWebError.INSUFFICIENT_STORAGE -> AttachmentError.INSUFFICIENT_STORAGE
    }
}

/**
 * This is a one-to-one mapping by name, and AddMediaError.NO_ERROR passes through as
 * AttachmentError.NO_ERROR.
 */
fun AddMediaError.toAttachmentError(): AttachmentError {
    return when (this) {
        AddMediaError.NO_ERROR -> AttachmentError.NO_ERROR
        AddMediaError.UPLOAD -> AttachmentError.UPLOAD
        AddMediaError.COMPRESSION -> AttachmentError.COMPRESSION
        AddMediaError.UNSUPPORTED_LARGE_FILE -> AttachmentError.UNSUPPORTED_LARGE_FILE
        AddMediaError.FAILED_TO_CREATE_NEW_FILE -> AttachmentError.FAILED_TO_CREATE_NEW_FILE
        AddMediaError.UNSUPPORTED_TYPE -> AttachmentError.UNSUPPORTED_TYPE
        AddMediaError.INVALID_FILE_DATA -> AttachmentError.INVALID_FILE_DATA
    }
}
