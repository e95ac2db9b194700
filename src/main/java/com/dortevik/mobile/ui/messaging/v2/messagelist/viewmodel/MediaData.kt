package com.dortevik.mobile.ui.messaging.v2.messagelist.viewmodel

/**
 * The media of a message: its id, where the file is, and its type, extension and size in bytes.
 */
data class MediaData(
    val id: String,
    val fileUri: String?,
    val mimeType: String,
    val extension: String?,
    val size: Long,
)
