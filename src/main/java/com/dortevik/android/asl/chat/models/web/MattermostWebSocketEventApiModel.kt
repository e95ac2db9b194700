package com.dortevik.android.asl.chat.models.web

import com.google.gson.annotations.SerializedName

/**
 * A Mattermost websocket frame: an event (`event`, `data`, `broadcast`) or the reply to a request
 * of the client (`seq_reply`, `status`, `data`).
 */
class MattermostWebSocketEventApiModel(
    @SerializedName("event")
    val type: String?,
    @SerializedName("data")
    val data: Map<String, Any?>?,
    @SerializedName("broadcast")
    val broadcast: Broadcast?,
    @SerializedName("seq_reply")
    val seqReply: Long?,
    @SerializedName("status")
    val status: String?
) {
    class Broadcast(
        @SerializedName("channel_id")
        val channelId: String?,
        @SerializedName("user_id")
        val userId: String?,
        @SerializedName("team_id")
        val teamId: String?
    )

    /**
     * The channel of the event, from the broadcast or from the event data.
     */
    val channelId: String?
        get() = broadcast?.channelId?.takeIf { it.isNotEmpty() }
            ?: (data?.get(KEY_CHANNEL_ID) as? String)

    fun isReply(requestId: Long): Boolean = seqReply != null && seqReply == requestId

    companion object {
        private const val KEY_CHANNEL_ID = "channel_id"
    }
}
