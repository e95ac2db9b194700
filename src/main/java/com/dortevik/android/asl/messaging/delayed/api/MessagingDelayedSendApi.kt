/*
 * Declares the Retrofit calls for scheduled messages: create, change, act on, cancel, count and
 * read them. Each method returns a Call that does nothing until the caller executes or enqueues
 * it. Each path is relative, so it is resolved against the client's base URL.
 */
package com.dortevik.android.asl.messaging.delayed.api

import com.dortevik.android.asl.messaging.delayed.api.models.ActionDelayedMessageApiRequestModel
import com.dortevik.android.asl.messaging.delayed.api.models.CancelDelayedMessagesByIdApiRequestModel
import com.dortevik.android.asl.messaging.delayed.api.models.CancelDelayedMessagesByThreadIdApiRequestModel
import com.dortevik.android.asl.messaging.delayed.api.models.CreateDelayedMessageApiRequestModel
import com.dortevik.android.asl.messaging.delayed.api.models.CreateDelayedMessageApiResponseModel
import com.dortevik.android.asl.messaging.delayed.api.models.DelayedMessageApiResponseModel
import com.dortevik.android.asl.messaging.delayed.api.models.DelayedMessagesListApiResponseModel
import com.dortevik.android.asl.messaging.delayed.api.models.DelayedMessagesSummaryApiResponseModel
import com.dortevik.android.asl.messaging.delayed.api.models.UpdateDelayedMessageApiRequestModel
import com.dortevik.android.asl.models.webapi.StatusModel
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Scheduled (delayed) messages. Status endpoints answer `{"status":"success"}`.
 */
internal interface MessagingDelayedSendApi {

    @POST(DELAYED)
    fun createDelayedMessage(@Body body: CreateDelayedMessageApiRequestModel): Call<CreateDelayedMessageApiResponseModel?>

    /**
     * A POST to one message's path; Retrofit puts msgId into the {msg_id} placeholder, so the id
     * must be given.
     */
    @POST(DELAYED_MSG_ID)
    fun updateDelayedMessage(
        @Path(MSG_ID) msgId: String,
        @Body body: UpdateDelayedMessageApiRequestModel
    ): Call<DelayedMessageApiResponseModel?>

    /**
     * The body names one of the DelayedMessageActions; for example, SEND_NOW is sent as
     * "send_now".
     */
    @POST(DELAYED_MSG_ID_ACTION)
    fun performActionDelayedMessage(
        @Path(MSG_ID) msgId: String,
        @Body body: ActionDelayedMessageApiRequestModel
    ): Call<StatusModel>

    @DELETE(DELAYED_MSG_ID)
    fun cancelDelayedMessage(@Path(MSG_ID) msgId: String): Call<StatusModel>

    @HTTP(method = "DELETE", path = DELAYED, hasBody = true)
    fun cancelDelayedMessagesById(@Body body: CancelDelayedMessagesByIdApiRequestModel): Call<StatusModel>

    /**
     * This uses the same DELETE-with-body form on the thread path; the body holds the local number
     * and the remote numbers.
     */
    @HTTP(method = "DELETE", path = DELAYED_THREAD, hasBody = true)
    fun cancelDelayedMessagesByThreadId(@Body body: CancelDelayedMessagesByThreadIdApiRequestModel): Call<StatusModel>

    /**
     * A list query value is sent as one remoteNumber parameter per element, and a null value
     * leaves the parameter out.
     */
    @GET(DELAYED_SUMMARY)
    fun getDelayedMessagesSummary(
        @Query(LOCAL_NUMBER) localNumber: String?,
        @Query(REMOTE_NUMBER) remoteNumbers: List<String>?
    ): Call<DelayedMessagesSummaryApiResponseModel?>

    @GET(DELAYED_MSG_ID)
    fun getDelayedMessage(@Path(MSG_ID) msgId: String): Call<DelayedMessageApiResponseModel?>

    /**
     * Unlike the summary call, remoteNumbers here is one string, sent as a single remoteNumber
     * parameter; modifiedFrom is left out when null.
     */
    @GET(DELAYED)
    fun getDelayedMessagesList(
        @Query(LOCAL_NUMBER) localNumber: String?,
        @Query(REMOTE_NUMBER) remoteNumbers: String?,
        @Query(MODIFIED_FROM) modifiedFrom: Long?
    ): Call<DelayedMessagesListApiResponseModel?>

    companion object {
        private const val MSG_ID = "msg_id"
        private const val DELAYED = "messaging/delayed"
        private const val DELAYED_THREAD = "messaging/delayed/thread"
        private const val DELAYED_SUMMARY = "messaging/delayed/summary"
        // The string template expands to "messaging/delayed/{msg_id}", keeping the braces that
        // Retrofit reads as a path placeholder.
        private const val DELAYED_MSG_ID = "messaging/delayed/{$MSG_ID}"
        private const val DELAYED_MSG_ID_ACTION = "messaging/delayed/{$MSG_ID}/action"

        private const val LOCAL_NUMBER = "localNumber"
        private const val REMOTE_NUMBER = "remoteNumber"
        private const val MODIFIED_FROM = "modified_from"
    }
}
