@file:Suppress("ConstructorParameterNaming")

package com.dortevik.asl.main.mattermost.models

import com.google.gson.annotations.SerializedName

/**
 * Attaches a mobile device id to the current session (PUT users/sessions/device).
 */
data class MMInlineObject15(
    @SerializedName("device_id") val deviceId: String
)

/**
 * Creates a channel (POST channels).
 */
data class MMInlineObject44(
    @SerializedName("team_id") val team_id: String,
    @SerializedName("name") val name: String,
    @SerializedName("display_name") val display_name: String,
    @SerializedName("type") val type: String,
    @SerializedName("purpose") val purpose: String? = null,
    @SerializedName("header") val header: String? = null
)

/**
 * Adds a user to a channel (POST channels/{channel_id}/members).
 */
data class MMInlineObject53(
    @SerializedName("user_id") val user_id: String,
    @SerializedName("post_root_id") val post_root_id: String? = null
)

/**
 * Marks a channel viewed (POST channels/members/{user_id}/view).
 */
data class MMInlineObject56(
    @SerializedName("channel_id") val channelId: String,
    @SerializedName("prev_channel_id") val prevChannelId: String? = null
)

/**
 * Creates a post (POST posts).
 */
data class MMInlineObject58(
    @SerializedName("channel_id") val channelId: String,
    @SerializedName("message") val message: String,
    @SerializedName("file_ids") val fileIds: List<String>? = null,
    @SerializedName("root_id") val rootId: String? = null
)
