package com.dortevik.android.asl.managers.messaging

import com.dortevik.android.asl.managers.web.RetrofitService
import com.dortevik.android.asl.models.webapi.UnreadMessagesModel
import com.google.gson.annotations.SerializedName
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The SMS boxes of the account and the unread count of a messaging number, on the main API
 * server.
 */
interface MessagingBoxesApi {

    @GET(RetrofitService.SMS_BOXES)
    fun getMessagingBoxes(@Path("account_id") accountId: String): Call<MessagingBoxesResponse>

    /**
     * Changes the calling user's alert settings of the box.
     */
    @PATCH(RetrofitService.SMS_BOXES_UPDATE)
    fun updateMessagingBox(
        @Path("account_id") accountId: String,
        @Path("box_id") boxId: String,
        @Body body: MessagingBoxUpdateRequest
    ): Call<ResponseBody>

    @GET(RetrofitService.MESSAGING)
    fun getUnreadMessagesCount(
        @Query("localNumber") localNumber: String,
        @Query("unreadCountOnly") unreadCountOnly: Boolean = true
    ): Call<UnreadMessagesModel>
}

/**
 * `{"data": [box, ...]}`.
 */
data class MessagingBoxesResponse(
    @SerializedName("data") val data: List<MessagingBoxApiModel>?
)

/**
 * One SMS box: its id, number and name, whether it is shared, the users it is assigned to, and the
 * calling user's alert settings.
 */
data class MessagingBoxApiModel(
    @SerializedName("id") val id: String?,
    @SerializedName("number") val number: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("shared") val shared: Boolean?,
    @SerializedName("owners") val owners: List<String>?,
    @SerializedName("notifications") val notifications: MessagingBoxNotifications?
)

/**
 * Alert settings of a box: new messages, and replies by coworkers in a shared box.
 */
data class MessagingBoxNotifications(
    @SerializedName("messages") val messages: Boolean?,
    @SerializedName("coworkers") val coworkers: Boolean?
)

/**
 * `{"data": {"notifications": {...}}}`.
 */
data class MessagingBoxUpdateRequest(
    @SerializedName("data") val data: Data
) {
    data class Data(
        @SerializedName("notifications") val notifications: MessagingBoxNotifications
    )
}
