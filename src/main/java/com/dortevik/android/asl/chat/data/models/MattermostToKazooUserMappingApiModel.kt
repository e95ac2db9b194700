/*
 * Decoding models for chat-server replies: the user-mapping list, teams and a status reply. Both
 * ids of a mapping entry are nullable, so the chat manager drops any entry that lacks either one.
 */
package com.dortevik.android.asl.chat.data.models

import com.google.gson.annotations.SerializedName

data class MattermostToKazooUserMappingApiModel(
    @SerializedName("kazoo_user_id")
    val kazooUserId: String?,
    @SerializedName("mattermost_user_id")
    val mattermostUserId: String?
)

/**
 * `{"user_mappings":[...]}`.
 */
class MattermostUsersMappingApiModel(
    @SerializedName("user_mappings")
    val userMappings: List<MattermostToKazooUserMappingApiModel>?
)

class MattermostTeamApiModel(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String?
)

class MattermostStatusApiModel(
    @SerializedName("status")
    val status: String?
)
