/*
 * Sorts attachments into coarse media kinds from a MIME type string, and gives each kind a
 * localized header label. getMediaItemType turns a MIME string into a kind, and getMimetypeHeader
 * then reads that kind's label from Android string resources.
 */
package com.dortevik.mobile.ui.messaging.multimedia

import android.content.Context
import com.dortevik.android.asl.multimedia.MultimediaSupportMimetypes
import com.dortevik.mobile.R

enum class MediaItemType {
    MEDIA_TYPE_VIDEO,
    MEDIA_TYPE_IMAGE,
    MEDIA_TYPE_AUDIO,
    MEDIA_TYPE_GIF,
    MEDIA_TYPE_PDF,
    MEDIA_TYPE_TEXT,
    MEDIA_TYPE_OTHER;

    companion object {

        fun getMimetypeHeader(context: Context, mediaItemType: MediaItemType): String =
            when (mediaItemType) {
                MEDIA_TYPE_VIDEO -> {
                    context.getString(R.string.VideoFile)
                }
                MEDIA_TYPE_AUDIO -> {
                    context.getString(R.string.AudioFile)
                }
                // GIF has its own kind but shares the image label here.
                MEDIA_TYPE_IMAGE, MEDIA_TYPE_GIF -> {
                    context.getString(R.string.ImageFile)
                }
                MEDIA_TYPE_PDF -> {
                    context.getString(R.string.PDFDocument)
                }
                // Text and other kinds share the generic data-file label.
                MEDIA_TYPE_TEXT,
                MEDIA_TYPE_OTHER,
                -> context.getString(R.string.DataFile)
            }

        fun getMediaItemType(mimetype: String): MediaItemType {
            // An empty or whitespace-only MIME type is classified as MEDIA_TYPE_OTHER without any
            // matching.
            return if (mimetype.isBlank()) {
                MEDIA_TYPE_OTHER
            } else {
                when {
                    // Checks are case-sensitive substring tests run in order, so a string matching
                    // the GIF constant becomes GIF before the generic "image" test can claim it.
                    mimetype.contains(MultimediaSupportMimetypes.Image.GIF) -> MEDIA_TYPE_GIF
                    // For example, "image/png" reaches this branch and yields MEDIA_TYPE_IMAGE.
                    mimetype.contains("image") -> MEDIA_TYPE_IMAGE
                    mimetype.contains("audio") -> MEDIA_TYPE_AUDIO
                    mimetype.contains("video") -> MEDIA_TYPE_VIDEO
                    // The text and PDF tests run only when the string contains none of "image",
                    // "audio" or "video".
                    mimetype.contains(MultimediaSupportMimetypes.Text.PLAIN) -> MEDIA_TYPE_TEXT
                    mimetype.contains(MultimediaSupportMimetypes.Application.PDF) -> MEDIA_TYPE_PDF
                    else -> MEDIA_TYPE_OTHER
                }
            }
        }
    }
}
