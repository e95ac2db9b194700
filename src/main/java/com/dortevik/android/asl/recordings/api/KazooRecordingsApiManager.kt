/*
 * Wraps the generated recordings service so that callers get Result values instead of exceptions,
 * and builds a direct URL for a recording's audio. The service is created once per manager
 * instance, from the base URL in ApiServiceDI, with an ApiTokenInQueryInterceptor attached.
 * getMediaUrl uses that same base URL but appends the access token itself, because the string it
 * returns is not sent through that Retrofit client.
 */
package com.dortevik.android.asl.recordings.api

import com.dortevik.android.asl.base.api.ApiServiceDI
import com.dortevik.android.asl.errorhandling.data.ExceptionHandler
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.ApiTokenStore
import com.dortevik.android.asl.managers.web.WebAPIHelper
import com.dortevik.android.asl.managers.web.interceptors.ApiTokenInQueryInterceptor
import com.dortevik.android.asl.recordings.models.webapi.KazooRecordingInfoResponse
import com.dortevik.android.asl.recordings.models.webapi.KazooRecordingsResponse

class KazooRecordingsApiManager {
    private val di = ApiServiceDI()

    /**
     * Built at construction, so every call on this manager shares one service instance and one
     * interceptor chain.
     */
    private val apiServiceKazoo: KazooRecordingsApi = WebAPIHelper
        .instance.getRetrofit(
            di.webUrl,
            arrayOf(ApiTokenInQueryInterceptor()),
        ).create(KazooRecordingsApi::class.java)

    suspend fun getRecordings(
        accountId: String?,
        userId: String?,
        key: String?,
        from: Long?,
        to: Long?,
    ): Result<KazooRecordingsResponse> {
        // Any Exception thrown while the suspend call runs becomes a Failure, with the error
        // mapped by ExceptionHandler.handle.
        return try {
            Result.Success(apiServiceKazoo.getRecordings(accountId, userId, key, from, to))
        } catch (e: Exception) {
            Result.Failure(ExceptionHandler.handle(e))
        }
    }

    suspend fun getRecordingInfo(
        accountId: String?,
        userId: String?,
        mediaId: String?,
    ): Result<KazooRecordingInfoResponse> {
        return try {
            Result.Success(apiServiceKazoo.getRecordingInfo(accountId, userId, mediaId))
        } catch (e: Exception) {
            Result.Failure(ExceptionHandler.handle(e))
        }
    }

    fun getMediaUrl(
        accountId: String,
        userId: String,
        mediaId: String,
    ): String {
        // The path is concatenated directly onto webUrl, so that URL must end with a slash; for
        // example, a base ending in / with ids a, u and m gives
        // ...accounts/a/users/u/recordings/m?accept=audio/mpeg&... The token is read when the
        // method is called.
        return "${di.webUrl}accounts/$accountId/users/$userId/recordings/$mediaId?" +
            "accept=audio/mpeg&locale=en-US&access_token=${ApiTokenStore.getAccessToken()}"
    }
}
