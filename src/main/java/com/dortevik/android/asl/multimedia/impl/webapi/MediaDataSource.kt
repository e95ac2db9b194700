/*
 * Declares the suspend calls for media storage. Uploading media data yields an ID, and files are
 * then uploaded, downloaded or deleted under that ID. Each call reports its outcome as a Result.
 */
package com.dortevik.android.asl.multimedia.impl.webapi

import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.multimedia.models.MediaDomainModel

import java.io.File
import java.io.InputStream

interface MediaDataSource {

    suspend fun uploadMediaData(mediaDomainModel: MediaDomainModel, localNumber: String, username: String): Result<String>

    suspend fun uploadMediaFile(mediaId: String, localNumber: String, contentType: String, mediaType: MediaDomainModel.MediaType, file: File): Result<Unit>

    suspend fun dowloadMediaFile(mediaId: String, localNumber: String, mediaType: MediaDomainModel.MediaType): Result<InputStream>

    suspend fun deleteMedia(mediaId: String, localNumber: String): Result<Unit>
}
