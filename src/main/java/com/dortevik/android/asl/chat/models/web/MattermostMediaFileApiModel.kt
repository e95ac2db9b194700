package com.dortevik.android.asl.chat.models.web

/**
 * A downloaded chat file; empty content means the download failed.
 */
class MattermostMediaFileApiModel(
    val mimeType: String,
    val content: ByteArray
)
