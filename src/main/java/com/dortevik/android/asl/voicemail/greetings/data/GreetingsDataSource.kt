/*
 * Suspend-function layer over the Retrofit GreetingsApi for an account's voicemail greetings and
 * their media. The Retrofit service is built once, at construction, from ApiServiceDI's web url
 * and interceptors. Several methods pass the API result straight through. Others reduce it to an
 * id, a byte stream or a Boolean. getGreetingUrl builds a download link without calling the API.
 */
package com.dortevik.android.asl.voicemail.greetings.data

import com.dortevik.android.asl.base.api.ApiServiceDI
import com.dortevik.android.asl.managers.ApiTokenStore
import com.dortevik.android.asl.managers.web.WebAPIHelper
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.android.asl.voicemail.greetings.data.api.GreetingsApi
import com.dortevik.android.asl.voicemail.greetings.data.api.models.GreetingDescription
import com.dortevik.android.asl.voicemail.greetings.data.api.models.GreetingMediaData
import com.dortevik.android.asl.voicemail.greetings.data.api.models.GreetingMetadataRequest
import com.dortevik.android.asl.voicemail.greetings.data.api.models.TtsRequest

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.asRequestBody

class GreetingsDataSource() {
    private val di = ApiServiceDI()
    private val apiService = WebAPIHelper.getInstance().getRetrofit(di.webUrl, di.interceptors.toTypedArray()).create(GreetingsApi::class.java)

    suspend fun getGreetings(accountId: String, ownerId: String, nextStartKey: String?)
            = apiService.getGreetings(accountId, ownerId, nextStartKey = nextStartKey)

    suspend fun getMediaFile(accountId: String, id: String) =
        apiService.getMediaFile(accountId, id).byteStream()

    suspend fun createMetadata(accountId: String, metadata: GreetingMetadataRequest): String {
        return apiService.createMetadata(accountId = accountId, body = metadata).greetingData.id
    }

    suspend fun uploadMedia(accountId: String, mediaId: String, audioFile: File): GreetingDescription {
        // The content type sent alongside is "audio/" plus the file extension, e.g. "audio/wav"
        // for greeting.wav.
        val part = audioFile.asRequestBody(audioFile.extension.toMediaTypeOrNull())

        return apiService.uploadMediaFile(accountId, mediaId, "audio/" + audioFile.extension, part)
    }

    suspend fun createTts(accountId: String, tts: TtsRequest) = apiService.createTts(accountId, tts)

    fun getGreetingUrl(accountId: String, id: String): String {
        // The path is appended straight to di.webUrl, so that value needs a trailing slash. The
        // access token is read at call time and placed in the query string, e.g.
        // ...accounts/a1/media/m7/raw?auth_token=....
        val url = "${di.webUrl}accounts/$accountId/media/$id/raw"
        return "$url?auth_token=${ApiTokenStore.getAccessToken()}"
    }

    suspend fun updateTts(accountId: String, greetingId: String, tts: TtsRequest): GreetingDescription {
        return apiService.updateTts(accountId, greetingId, tts)
    }

    suspend fun assignGreeting(accountId: String, vmBoxId: String, greeting: GreetingMediaData): Boolean {
        // The response is only logged. True means the call returned without throwing, and any
        // failure reaches the caller as an exception.
        val response = apiService.assignGreeting(accountId, vmBoxId, greeting)
        ASLog.d("assignGreeting $response")
        return true
    }

    suspend fun removeGreeting(accountId: String, greetingId: String): Boolean {
        val response = apiService.deleteGreeting(accountId, greetingId)
        // Success means a body that is not known to be empty. An empty body gives false; an
        // unknown length (-1), as with chunked or compressed bodies, counts as success.
        return response.contentLength() != 0L
    }


    suspend fun getCurrentGreeting(accountId: String, vmBoxId: String)
        = apiService.getGreeting(accountId, vmBoxId)

    suspend fun getMediaMetadata(accountId: String, mediaId: String) =
        apiService.getMediaMetadata(accountId, mediaId)

}
