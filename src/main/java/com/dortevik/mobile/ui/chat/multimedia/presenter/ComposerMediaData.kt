package com.dortevik.mobile.ui.chat.multimedia.presenter

import android.net.Uri

/**
 * An attachment of the chat message being composed. While it uploads, [id] is the local uri;
 * once uploaded it is the media id the chat server gave.
 */
data class ComposerMediaData(
    val id: String,
    val state: MediaState,
    val mimetype: String,
    val thumbnailUri: Uri? = null
) {
    enum class MediaState {
        STARTED,
        UPLOADED,
        UPLOAD_ERROR
    }
}
