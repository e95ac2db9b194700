package com.dortevik.android.asl.multimedia.repository

import com.dortevik.android.asl.multimedia.models.MediaDomainModel
import com.dortevik.android.asl.multimedia.web.results.DeleteResult
import com.dortevik.android.asl.multimedia.web.results.DownloadResult
import com.dortevik.android.asl.multimedia.web.results.UploadResult
import java.io.File

/**
 * MMS attachments on the messaging server. Calls block until the server answered; failures are
 * reported in the returned results, never thrown.
 */
interface MediaRepository {

    /**
     * Registers the attachment for [did] (posted by [username]), then uploads [thumbnailFile]
     * (when there is one) and [mediaFile]. The result's media id is set once all of it is up.
     */
    fun uploadMedia(
        mediaDomainModel: MediaDomainModel,
        did: String,
        mediaFile: File,
        thumbnailFile: File?,
        username: String
    ): UploadResult

    /** Opens the download of the media file or its thumbnail. */
    fun downloadMedia(
        mediaDomainModel: MediaDomainModel,
        mediaType: MediaDomainModel.MediaType,
        did: String
    ): DownloadResult

    fun deleteMedia(mediaId: String, did: String): DeleteResult
}
