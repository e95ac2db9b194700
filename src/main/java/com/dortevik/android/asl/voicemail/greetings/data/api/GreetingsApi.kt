/*
 * Retrofit interface for greetings: media documents under an account, with list, metadata, raw
 * audio, create, update and delete calls, plus reading and patching the greeting setting of a
 * voicemail box. Creating a greeting from a file takes two calls, a PUT of metadata to the media
 * collection and then a POST of the bytes to that document's raw path, while a spoken greeting is
 * created by a single PUT.
 */
package com.dortevik.android.asl.voicemail.greetings.data.api

import com.dortevik.android.asl.base.api.ACCOUNT_ID
import com.dortevik.android.asl.base.api.FIELD_FILTER_OWNER_ID
import com.dortevik.android.asl.base.api.START_KEY
import com.dortevik.android.asl.voicemail.greetings.data.api.models.GreetingDescription
import com.dortevik.android.asl.voicemail.greetings.data.api.models.GreetingMediaData
import com.dortevik.android.asl.voicemail.greetings.data.api.models.GreetingMetadataRequest
import com.dortevik.android.asl.voicemail.greetings.data.api.models.GreetingsListResponse
import com.dortevik.android.asl.voicemail.greetings.data.api.models.TtsRequest
import com.dortevik.android.asl.voicemail.greetings.data.api.models.VmBoxGreetingResponse
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

/**
 * Kazoo media documents used as voicemail greetings, and the greeting setting of a voicemail box.
 */
interface GreetingsApi {

    companion object {
        private const val MEDIA_ID = "media_id"
        private const val VM_BOX_ID = "vmbox_id"
        private const val MEDIA = "accounts/{$ACCOUNT_ID}/media"
        private const val MEDIA_DOC = "$MEDIA/{$MEDIA_ID}"
        private const val MEDIA_RAW = "$MEDIA_DOC/raw"
        private const val VM_BOX = "accounts/{$ACCOUNT_ID}/vmboxes/{$VM_BOX_ID}"
    }

    /**
     * A null start key leaves the query parameter out, which asks for the first page.
     */
    @GET(MEDIA)
    suspend fun getGreetings(
        @Path(ACCOUNT_ID) accountId: String,
        @Query(FIELD_FILTER_OWNER_ID) ownerId: String,
        @Query(START_KEY) nextStartKey: String?
    ): GreetingsListResponse

    @Streaming
    @GET(MEDIA_RAW)
    suspend fun getMediaFile(
        @Path(ACCOUNT_ID) accountId: String,
        @Path(MEDIA_ID) mediaId: String
    ): ResponseBody

    @PUT(MEDIA)
    suspend fun createMetadata(
        @Path(ACCOUNT_ID) accountId: String,
        @Body body: GreetingMetadataRequest
    ): GreetingDescription

    /**
     * The Content-Type header is passed in, so the bytes go out with whatever audio type the
     * caller chooses.
     */
    @POST(MEDIA_RAW)
    suspend fun uploadMediaFile(
        @Path(ACCOUNT_ID) accountId: String,
        @Path(MEDIA_ID) mediaId: String,
        @Header("Content-Type") contentType: String,
        @Body file: RequestBody
    ): GreetingDescription

    @PUT(MEDIA)
    suspend fun createTts(
        @Path(ACCOUNT_ID) accountId: String,
        @Body tts: TtsRequest
    ): GreetingDescription

    @POST(MEDIA_DOC)
    suspend fun updateTts(
        @Path(ACCOUNT_ID) accountId: String,
        @Path(MEDIA_ID) greetingId: String,
        @Body tts: TtsRequest
    ): GreetingDescription

    @GET(MEDIA_DOC)
    suspend fun getMediaMetadata(
        @Path(ACCOUNT_ID) accountId: String,
        @Path(MEDIA_ID) mediaId: String
    ): GreetingDescription

    @DELETE(MEDIA_DOC)
    suspend fun deleteGreeting(
        @Path(ACCOUNT_ID) accountId: String,
        @Path(MEDIA_ID) greetingId: String
    ): ResponseBody

    @PATCH(VM_BOX)
    suspend fun assignGreeting(
        @Path(ACCOUNT_ID) accountId: String,
        @Path(VM_BOX_ID) vmBoxId: String,
        @Body greeting: GreetingMediaData
    ): ResponseBody

    @GET(VM_BOX)
    suspend fun getGreeting(
        @Path(ACCOUNT_ID) accountId: String,
        @Path(VM_BOX_ID) vmBoxId: String
    ): VmBoxGreetingResponse
}
