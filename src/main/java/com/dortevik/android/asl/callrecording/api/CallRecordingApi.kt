/*
 * Retrofit call that posts a recording command to the channel of one live call. The account and
 * call ids fill the path, and the raw response body is returned without parsing.
 */
package com.dortevik.android.asl.callrecording.api

import com.dortevik.android.asl.base.api.ACCOUNT_ID
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface CallRecordingApi {

    companion object {
        private const val CALL_ID = "call_id"
    }

    /**
     * Runs the record_call action on the live channel of the call.
     */
    @POST("accounts/{$ACCOUNT_ID}/channels/{$CALL_ID}")
    suspend fun postCallRecording(
        @Path(ACCOUNT_ID) accountId: String,
        @Path(CALL_ID) callId: String,
        @Body body: CallRecordingPostModel
    ): ResponseBody
}
