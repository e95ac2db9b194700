package com.dortevik.android.asl.multimedia.models

/**
 * An MMS attachment as the server knows it: its id, the media file and, for images and videos,
 * a thumbnail.
 */
data class MediaDomainModel(
    val id: String,
    val media: Data,
    val thumbnail: Data? = null
) {
    /**
     * Type, file extension and size in bytes of one file.
     */
    data class Data(
        val mimeType: String,
        val extension: String,
        val size: Long
    )

    /** Which of the two files an operation is about. */
    enum class MediaType {
        MEDIA,
        THUMBNAIL
    }
}
