package com.dortevik.mobile.ui.messaging.multimedia.attachment

import android.net.Uri
import com.dortevik.mobile.ui.messaging.multimedia.MediaItemType

/**
 * All fields are var, so an instance can be updated in place.
 */
class AttachmentVO(
    var mediaId: String,
    var mediaItemType: MediaItemType,
    var uri: Uri,
    var isReady: Boolean,
    var error: AttachmentError,
    var errorText: String,
)
