/*
 * Name, extension and MIME type of a chat file, each nullable.
 */
package com.dortevik.android.asl.chat.models.web

data class MattermostMediaInfoApiModel(
    val name: String?,
    val extension: String?,
    val mimeType: String?
)
