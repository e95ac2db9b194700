/*
 * Declares the Retrofit calls for an account's voicemail boxes and their messages, which
 * VoicemailsRemoteDataSourceImpl creates and calls on the IO dispatcher. Every path starts from
 * the account's vmboxes collection and narrows first to one box's messages, then to one message,
 * so the path placeholders must be filled in that order of nesting. Listing, folder changes and
 * deletes all address the messages collection of one box, and the message list is paged by a start
 * key.
 */
package com.dortevik.android.asl.voicemails.data.api

import com.dortevik.android.asl.base.api.ACCOUNT_ID
import com.dortevik.android.asl.base.api.CREATED_FROM
import com.dortevik.android.asl.base.api.CREATED_TO
import com.dortevik.android.asl.base.api.FIELD_FILTER_OWNER_ID
import com.dortevik.android.asl.base.api.START_KEY
import com.dortevik.android.asl.voicemails.data.api.models.KazooVoicemailBoxesModelV2
import com.dortevik.android.asl.voicemails.data.api.models.KazooVoicemailsBoxModel
import com.dortevik.android.asl.voicemails.data.api.models.VoicemailMessageResponse
import com.dortevik.android.asl.voicemails.data.api.models.VoicemailMessagesRequest
import com.dortevik.android.asl.voicemails.data.api.models.VoicemailMessagesResponse
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface VoicemailsApi {

    /**
     * The paths are built from one another, so changing the boxes segment changes every endpoint
     * below it.
     */
    companion object {
        private const val VM_BOX_ID = "vmbox_id"
        private const val MEDIA_ID = "media_id"
        private const val VM_BOXES = "accounts/{$ACCOUNT_ID}/vmboxes"
        private const val VM_BOX_MESSAGES = "$VM_BOXES/{$VM_BOX_ID}/messages"
        private const val VM_BOX_MESSAGE = "$VM_BOX_MESSAGES/{$MEDIA_ID}"
        private const val PAGE_SIZE = "page_size"
    }

    /**
     * Uses the same path as getAllBoxes, narrowed by the owner filter query, and reads the answer
     * into the model that carries per-folder counts.
     */
    @GET(VM_BOXES)
    suspend fun getOwnBoxes(
        @Path(ACCOUNT_ID) accountId: String,
        @Query(FIELD_FILTER_OWNER_ID) ownerId: String
    ): KazooVoicemailsBoxModel

    /**
     * Every box of the account the user can read, shared ones included.
     */
    @GET(VM_BOXES)
    suspend fun getAllBoxes(@Path(ACCOUNT_ID) accountId: String): KazooVoicemailBoxesModelV2

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null startKey asks for the
     * first page and a null date bound leaves that side of the range open.
     */
    @GET(VM_BOX_MESSAGES)
    suspend fun getMessages(
        @Path(ACCOUNT_ID) accountId: String,
        @Path(VM_BOX_ID) vmBoxId: String,
        @Query(START_KEY) startKey: String?,
        @Query(CREATED_FROM) createdFrom: Long?,
        @Query(CREATED_TO) createdTo: Long?,
        @Query(PAGE_SIZE) pageSize: Int
    ): VoicemailMessagesResponse

    /**
     * Reads a single message, with its transcription, by its media id.
     */
    @GET(VM_BOX_MESSAGE)
    suspend fun getMessage(
        @Path(ACCOUNT_ID) accountId: String,
        @Path(VM_BOX_ID) vmBoxId: String,
        @Path(MEDIA_ID) mediaId: String
    ): VoicemailMessageResponse

    /**
     * Moves the named messages to the folder of the request.
     */
    @POST(VM_BOX_MESSAGES)
    suspend fun changeFolder(
        @Path(ACCOUNT_ID) accountId: String,
        @Path(VM_BOX_ID) vmBoxId: String,
        @Body body: VoicemailMessagesRequest
    ): ResponseBody

    /**
     * Deletes the named messages for good.
     */
    @HTTP(method = "DELETE", path = VM_BOX_MESSAGES, hasBody = true)
    suspend fun deleteMessages(
        @Path(ACCOUNT_ID) accountId: String,
        @Path(VM_BOX_ID) vmBoxId: String,
        @Body body: VoicemailMessagesRequest
    ): ResponseBody
}
