/*
 * Declares a Retrofit service for a user's recording list and for one recording's details, both
 * under an account and owner path. The implementation is generated by Retrofit's create in
 * KazooRecordingsApiManager.
 */
package com.dortevik.android.asl.recordings.api

import com.dortevik.android.asl.recordings.models.webapi.KazooRecordingInfoResponse
import com.dortevik.android.asl.recordings.models.webapi.KazooRecordingsResponse

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface KazooRecordingsApi {
    companion object {
        private const val CDRS_ENDPOINT = "accounts/{account_id}/users/{owner_id}/recordings"
        private const val MEDIA_ID = "media_id"
        /**
         * Appends the media id segment, which gives
         * accounts/{account_id}/users/{owner_id}/recordings/{media_id}.
         */
        private const val RECORDING_INFO_ENDPOINT = "$CDRS_ENDPOINT/{$MEDIA_ID}"
    }

    @GET(CDRS_ENDPOINT)
    suspend fun getRecordings(
        @Path("account_id") accountId: String?,
        @Path("owner_id") ownerId: String?,
        @Query("start_key") key: String? = null,
        @Query("created_from") from: Long? = null,
        @Query("created_to") to: Long? = null,
    ): KazooRecordingsResponse

    @GET(RECORDING_INFO_ENDPOINT)
    suspend fun getRecordingInfo(
        @Path("account_id") accountId: String?,
        @Path("owner_id") ownerId: String?,
        @Path(MEDIA_ID) filter: String?,
    ): KazooRecordingInfoResponse
}
