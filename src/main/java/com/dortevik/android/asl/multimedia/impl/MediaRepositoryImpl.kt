/*
 * Implements the media repository over a suspending remote data source, covering two-phase upload,
 * download of a media or thumbnail stream, and deletion by id. Each network step is an anonymous
 * KazooWebRequest whose call blocks on the data source with runBlocking and is run through
 * execute, which is given the caller's result object. extractResultOrThrowException turns a failed
 * Result into a thrown exception inside call. The code then reads isWebRequestSuccessful on that
 * result to decide follow-up steps. Upload sends metadata first and sends files only once a
 * non-empty id comes back.
 */
package com.dortevik.android.asl.multimedia.impl

import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.NetworkError
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.errorhandling.domain.toException
import com.dortevik.android.asl.multimedia.impl.webapi.MediaDataSource
import com.dortevik.android.asl.multimedia.models.MediaDomainModel
import com.dortevik.android.asl.multimedia.models.MediaDomainModel.MediaType
import com.dortevik.android.asl.multimedia.web.errors.DownloadError
import com.dortevik.android.asl.multimedia.web.errors.UploadError
import com.dortevik.android.asl.multimedia.web.results.DeleteResult
import com.dortevik.android.asl.multimedia.web.results.DownloadResult
import com.dortevik.android.asl.multimedia.web.results.UploadResult
import com.dortevik.android.asl.network.exceptions.NetworkException

import java.io.File
import java.io.IOException
import java.io.InputStream

import kotlinx.coroutines.runBlocking

/**
 * The data source is the only network dependency used here; the error providers are handed to the
 * base class.
 */
internal class MediaRepositoryImpl(
    /** @suppress */
    internal val mediaDataSource: MediaDataSource,
    connectionErrorProvider: ConnectionErrorProvider,
    messagingErrorHandler: MessagingErrorHandler
) : MediaRepositoryBaseImpl(connectionErrorProvider, messagingErrorHandler) {
    /** @suppress */
    override fun uploadMedia(
        mediaDomainModel: MediaDomainModel,
        did: String,
        mediaFile: File,
        thumbnailFile: File?,
        username: String
    ): UploadResult {
        // One result object is shared by both upload phases, so errors from either phase end up in
        // the same place.
        val result = UploadResult()
        val mediaId = uploadMediaDataToKazoo(result, mediaDomainModel, did, username)
        val isSuccessful = result.isSuccessful
        // Files are sent only when the metadata phase succeeded and produced an id. A null or
        // empty id leaves the result holding the NULL_DATA error set during the metadata phase.
        if (isSuccessful && !mediaId.isNullOrEmpty()) {
            uploadMediaFilesToKazoo(mediaId, did, mediaDomainModel, mediaFile, thumbnailFile, result)
        }
        return result
    }

    /** @suppress */
    override fun downloadMedia(
        mediaDomainModel: MediaDomainModel,
        mediaType: MediaType,
        did: String
    ): DownloadResult {
        // Media type and id are fixed at construction, so they are present even if the download
        // fails.
        val result = DownloadResult(mediaType, mediaDomainModel.id)
        fillResultWithMediaData(result, mediaDomainModel, mediaType)
        // This runs even when the previous step set ERROR_NO_THUMBNAIL_BUT_DESIRED, so that error
        // can sit alongside a fetch attempt.
        downloadMediaFileFromKazoo(result, mediaDomainModel.id, did, mediaType)
        return result
    }

    /** @suppress */
    override fun deleteMedia(mediaId: String, did: String): DeleteResult {
        val result = DeleteResult()
        // The id is set before the request, so the result names the media whatever the outcome.
        result.mediaId = mediaId

        object : KazooWebRequest<Unit>() {
            override fun call() {
                runBlocking {
                    extractResultOrThrowException(mediaDataSource.deleteMedia(mediaId, did))
                }
            }
        }.execute(result)

        return result
    }

    /**
     * Returns the server-assigned media id, or null when the request failed or returned nothing.
     */
    private fun uploadMediaDataToKazoo(
        uploadDataResult: UploadResult,
        mediaDomainModel: MediaDomainModel,
        did: String,
        username: String
    ): String? {
        val mediaId = object : KazooWebRequest<String?>() {
            override fun call(): String? = extractResultOrThrowException(runBlocking {
                mediaDataSource.uploadMediaData(mediaDomainModel, did, username)
            })
        }.execute(uploadDataResult)

        // The request itself succeeded but gave no usable id, so this is recorded as a data error
        // rather than a web failure.
        if (uploadDataResult.isWebRequestSuccessful && mediaId.isNullOrEmpty())
            uploadDataResult.uploadError = UploadError.NULL_DATA

        return mediaId
    }

    /**
     * The thumbnail goes before the main file. Because each upload throws on failure, a failed
     * thumbnail upload stops the main file from being sent.
     */
    private fun uploadMediaFilesToKazoo(
        mediaId: String, did: String, mediaDomainModel: MediaDomainModel, mediaFile: File,
        thumbnailFile: File?, result: UploadResult
    ) {
        object : KazooWebRequest<Unit>() {
            override fun call() {
                // The thumbnail is skipped unless both the model describes one and a thumbnail
                // file was supplied.
                mediaDomainModel.thumbnail?.let { thumbnail ->
                    if (thumbnailFile != null) {
                        runBlocking {
                            extractResultOrThrowException(
                                mediaDataSource.uploadMediaFile(
                                    mediaId, did, thumbnail.mimeType, MediaType.THUMBNAIL, thumbnailFile
                                )
                            )
                        }
                    }
                }
                runBlocking {
                    extractResultOrThrowException(
                        mediaDataSource.uploadMediaFile(
                            mediaId, did, mediaDomainModel.media.mimeType, MediaType.MEDIA, mediaFile
                        )
                    )
                }
            }
        }.execute(result)

        // The id is reported only after every attempted file upload succeeded.
        if (result.isWebRequestSuccessful)
            result.mediaId = mediaId
    }

    /**
     * Stores the fetched stream on the result, or a null-data error when the server returned none.
     */
    private fun downloadMediaFileFromKazoo(
        result: DownloadResult, mediaId: String,
        did: String, mediaType: MediaType
    ) {
        val inputStream = object : KazooWebRequest<InputStream?>() {
            override fun call(): InputStream? = extractResultOrThrowException(runBlocking {
                mediaDataSource.dowloadMediaFile(mediaId, did, mediaType)
            })
        }.execute(result)

        if (result.isWebRequestSuccessful) {
            // A successful request without a stream is reported as ERROR_NULL_DATA instead of
            // leaving inputStream unset.
            if (inputStream == null) {
                result.error = DownloadError.ERROR_NULL_DATA
            } else {
                result.inputStream = inputStream
            }
        }
    }

    /**
     * Network failures are rethrown as their exceptions; IO and any other failure are rethrown as
     * IOException, so only a successful null payload returns null.
     */
    @Throws(IOException::class, NetworkException::class)
    internal fun <T> extractResultOrThrowException(result: Result<T>): T? = when (result) {
        is Result.Success -> result.data
        is Result.Failure -> when (val error = result.error) {
            is NetworkError -> throw error.toException()
            is Error.IOError -> throw IOException()
            else -> throw IOException(error.toString())
        }
    }

    /**
     * Copies the media and thumbnail metadata from the domain model into the result and decides
     * whether a thumbnail applies.
     */
    private fun fillResultWithMediaData(
        result: DownloadResult,
        mediaDomainModel: MediaDomainModel,
        mediaType: MediaDomainModel.MediaType
    ) {
        val mediaData = mediaDomainModel.media
        // The Long size is converted to Int for DownloadResult.MediaData.
        result.mediaData =
            DownloadResult.MediaData(mediaData.mimeType, mediaData.extension, mediaData.size.toInt())

        // An absent or blank thumbnail marks the result as having no thumbnail, whichever type was
        // requested.
        if (isMediaDataEmpty(mediaDomainModel.thumbnail)) {
            result.isThumbnailApplicable = false
            if (mediaType == MediaDomainModel.MediaType.THUMBNAIL) {
                // If thumbnail explicitly requested, we know for sure it is absent.
                result.error = DownloadError.ERROR_NO_THUMBNAIL_BUT_DESIRED
            }
        } else {
            // isMediaDataEmpty already ruled out null here, so this let always produces a value.
            result.thumbnailData = mediaDomainModel.thumbnail?.let {
                DownloadResult.MediaData(it.mimeType, it.extension, it.size.toInt())
            }
            result.isThumbnailApplicable = true
        }
    }

    /**
     * Data counts as empty only when every field is blank. For example, a thumbnail with empty
     * extension and MIME type but size 5 is still treated as present.
     */
    private fun isMediaDataEmpty(mediaData: MediaDomainModel.Data?) = mediaData == null ||
            (mediaData.extension.isEmpty()
                    && mediaData.mimeType.isEmpty()
                    && mediaData.size == 0L)
}
