/*
 * Serves media over HTTP through a Retrofit service built once per instance. Each method wraps its
 * service call in try/catch: success becomes Result.Success, and any Exception becomes
 * Result.Failure through ExceptionHandler. CancellationException is rethrown so that coroutine
 * cancellation still reaches the caller. THUMBNAIL selects the thumbnail endpoints for upload and
 * download, and every other type uses the main file endpoints.
 */
package com.dortevik.android.asl.multimedia.impl.webapi

import com.dortevik.android.asl.base.api.ApiServiceDI
import com.dortevik.android.asl.errorhandling.data.ExceptionHandler
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.web.WebAPIHelper
import com.dortevik.android.asl.multimedia.impl.MediaModels
import com.dortevik.android.asl.multimedia.models.MediaDomainModel

import java.io.File
import java.io.InputStream
import kotlin.coroutines.cancellation.CancellationException

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

internal class MediaDataSourceImpl: MediaDataSource {

    private val di = ApiServiceDI()

    /**
     * The service is built at construction, so the URL and interceptors read from di at that
     * moment apply for this instance's life, and the spread passes the interceptor list as
     * varargs.
     */
    private val apiService = WebAPIHelper.getInstance().
        getRetrofit(di.getWebUrl(), *di.getInterceptors().toTypedArray()).create(MultimediaAPI::class.java)

    override suspend fun uploadMediaData(mediaDomainModel: MediaDomainModel, localNumber: String, username: String): Result<String> {
        return try {
            val mediaModel = MediaModels.toKazooUploadMediaModel(mediaDomainModel, localNumber, username)
            val mediaId = apiService.uploadMediaDataToKazoo(mediaModel).data?.mediaId
            // An empty ID counts as missing, because the later file calls place the ID into the
            // request path.
            if (mediaId.isNullOrEmpty()) {
                Result.Failure(Error.IncorrectDataError)
            } else {
                Result.Success(mediaId)
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            // Any exception, including a mapping failure in MediaModels, becomes a Failure through
            // ExceptionHandler. This method throws only on cancellation.
            Result.Failure(ExceptionHandler.handle(e))
        }
    }

    override suspend fun uploadMediaFile(mediaId: String, localNumber: String, contentType: String, mediaType: MediaDomainModel.MediaType, file: File): Result<Unit> {
        return try {
            // The response body is discarded, so success means only that the call did not throw.
            if (mediaType == MediaDomainModel.MediaType.THUMBNAIL) {
                apiService.uploadThumbnailFileToKazoo(mediaId, localNumber, createFileRequestBody(contentType, file))
            } else {
                apiService.uploadMediaFileToKazoo(mediaId, localNumber, createFileRequestBody(contentType, file))
            }
            Result.Success()
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Result.Failure(ExceptionHandler.handle(e))
        }
    }

    override suspend fun dowloadMediaFile(mediaId: String, localNumber: String, mediaType: MediaDomainModel.MediaType): Result<InputStream> {
        return try {
            val response = if (mediaType == MediaDomainModel.MediaType.THUMBNAIL) {
                apiService.downloadThumbnailFileFromKazoo(mediaId, localNumber)
            } else {
                apiService.downloadMediaFileFromKazoo(mediaId, localNumber)
            }
            // The stream reads from the live streamed response body, which the caller must consume
            // and close.
            Result.Success(response.byteStream())
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Result.Failure(ExceptionHandler.handle(e))
        }
    }

    override suspend fun deleteMedia(mediaId: String, localNumber: String): Result<Unit> {
        return try {
            apiService.deleteMediaFromKazoo(mediaId, localNumber)
            Result.Success()
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Result.Failure(ExceptionHandler.handle(e))
        }
    }

    /**
     * An unparseable contentType gives a null media type but still yields a body, and the file is
     * read when the request is written, not here.
     */
    private fun createFileRequestBody(contentType: String, file: File): RequestBody {
        return file.asRequestBody(contentType.toMediaTypeOrNull())
    }
}
