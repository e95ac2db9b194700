package com.dortevik.android.asl.chat.models

import android.net.Uri

/**
 * A chat attachment downloaded to the device: its file uri and type.
 */
data class ChatMediaRemoteDomainModel(
    val mediaId: String,
    val mediaFileUri: Uri,
    val mimetype: String?
)
