package com.dortevik.android.asl.chat.models

import android.net.Uri

/**
 * An uploaded attachment: its id on the chat server and the local file it came from.
 */
data class ChatUploadResultDataModel(
    val mediaId: String,
    val localUri: Uri,
    val mimetype: String?
)
