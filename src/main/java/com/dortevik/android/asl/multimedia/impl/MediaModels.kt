package com.dortevik.android.asl.multimedia.impl

import com.dortevik.android.asl.models.webapi.KazooUploadMediaModel
import com.dortevik.android.asl.multimedia.models.MediaDomainModel

/**
 * Mapping between attachments and the messaging media API models.
 */
internal object MediaModels {

    /**
     * The registration body of an attachment: the sending number, the sender, and the type,
     * extension and size of the media file and of its thumbnail (when there is one).
     */
    fun toKazooUploadMediaModel(
        mediaDomainModel: MediaDomainModel,
        localNumber: String,
        username: String
    ): KazooUploadMediaModel = KazooUploadMediaModel(
        KazooUploadMediaModel.Data().apply {
            this.localNumber = localNumber
            this.postedBy = username
            this.media = mediaDomainModel.media.toMediaInfo()
            this.thumbnail = mediaDomainModel.thumbnail?.toMediaInfo()
        }
    )

    private fun MediaDomainModel.Data.toMediaInfo() =
        KazooUploadMediaModel.MediaInfo(mimeType, extension, size)
}
