package com.dortevik.android.asl.chat.data.models

import com.google.gson.annotations.SerializedName

/**
 * An unsent message of a channel, kept on the chat server as a Mattermost draft.
 */
data class MessageDraftDomainModel(
    @SerializedName("user_id")
    val userId: String?,
    @SerializedName("channel_id")
    val channelId: String?,
    @SerializedName("message")
    val message: String?,
    @SerializedName("root_id")
    val rootId: String? = "",
    @SerializedName("create_at")
    val createAt: Long? = null,
    @SerializedName("update_at")
    val updateAt: Long? = null
)
