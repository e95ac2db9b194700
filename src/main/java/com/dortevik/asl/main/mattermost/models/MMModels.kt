/*
 * Gson-mapped data classes for Mattermost replies. Each @SerializedName ties a camelCase property
 * to its snake_case JSON key, so a property can be renamed freely, but the annotation string must
 * match the server's key. Every field is nullable with a null default, so a key missing from the
 * JSON reads as null instead of failing, and readers must check each field.
 */
package com.dortevik.asl.main.mattermost.models

import com.google.gson.annotations.SerializedName

/**
 * Mattermost API v4 models, limited to the fields the app reads or sends. Times are ms since the
 * epoch.
 */
data class MMUser(
    @SerializedName("id") val id: String? = null,
    @SerializedName("username") val username: String? = null,
    @SerializedName("first_name") val firstName: String? = null,
    @SerializedName("last_name") val lastName: String? = null,
    @SerializedName("nickname") val nickname: String? = null,
    @SerializedName("email") val email: String? = null,
    @SerializedName("position") val position: String? = null,
    @SerializedName("locale") val locale: String? = null,
    @SerializedName("create_at") val createAt: Long? = null,
    @SerializedName("update_at") val updateAt: Long? = null,
    @SerializedName("delete_at") val deleteAt: Long? = null
)

/**
 * A team as listed by getAllTeams or getTeamsForUser; createAt and deleteAt are ms times.
 */
data class MMTeam(
    @SerializedName("id") val id: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("display_name") val displayName: String? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("create_at") val createAt: Long? = null,
    @SerializedName("delete_at") val deleteAt: Long? = null
)

/**
 * type is "O" (open), "P" (private), "D" (direct, named "<user id>__<user id>") or "G" (group).
 */
data class MMChannel(
    @SerializedName("id") val id: String? = null,
    @SerializedName("team_id") val teamId: String? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("display_name") val displayName: String? = null,
    @SerializedName("header") val header: String? = null,
    @SerializedName("purpose") val purpose: String? = null,
    @SerializedName("creator_id") val creatorId: String? = null,
    @SerializedName("create_at") val createAt: Long? = null,
    @SerializedName("update_at") val updateAt: Long? = null,
    @SerializedName("delete_at") val deleteAt: Long? = null,
    @SerializedName("last_post_at") val lastPostAt: Long? = null,
    @SerializedName("total_msg_count") val totalMsgCount: Long? = null
)

/**
 * Element of getAllChannels. It has the MMChannel fields except header, purpose and creatorId,
 * plus the owning team's name, display name and update time.
 */
data class MMChannelWithTeamData(
    @SerializedName("id") val id: String? = null,
    @SerializedName("team_id") val teamId: String? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("display_name") val displayName: String? = null,
    @SerializedName("create_at") val createAt: Long? = null,
    @SerializedName("update_at") val updateAt: Long? = null,
    @SerializedName("delete_at") val deleteAt: Long? = null,
    @SerializedName("last_post_at") val lastPostAt: Long? = null,
    @SerializedName("total_msg_count") val totalMsgCount: Long? = null,
    @SerializedName("team_display_name") val teamDisplayName: String? = null,
    @SerializedName("team_name") val teamName: String? = null,
    @SerializedName("team_update_at") val teamUpdateAt: Long? = null
)

/**
 * One user's membership in one channel, from getChannelMembers or addChannelMember. lastViewedAt
 * and lastUpdateAt are ms times, and msgCount and mentionCount are kept per member rather than per
 * channel.
 */
data class MMChannelMember(
    @SerializedName("channel_id") val channelId: String? = null,
    @SerializedName("user_id") val userId: String? = null,
    @SerializedName("roles") val roles: String? = null,
    @SerializedName("last_viewed_at") val lastViewedAt: Long? = null,
    @SerializedName("msg_count") val msgCount: Long? = null,
    @SerializedName("mention_count") val mentionCount: Long? = null,
    @SerializedName("last_update_at") val lastUpdateAt: Long? = null
)

/**
 * Unread counts of one channel for one user.
 */
data class MMChannelUnread(
    @SerializedName("team_id") val teamId: String? = null,
    @SerializedName("channel_id") val channelId: String? = null,
    @SerializedName("msg_count") val msgCount: Long? = null,
    @SerializedName("mention_count") val mentionCount: Long? = null
)

/**
 * One post. rootId names the thread root that a reply belongs to, as MMInlineObject58.rootId does
 * when posting, and fileIds holds file ids like those in MMFileUploadResponse.fileInfos.
 */
data class MMPost(
    @SerializedName("id") val id: String? = null,
    @SerializedName("create_at") val createAt: Long? = null,
    @SerializedName("update_at") val updateAt: Long? = null,
    @SerializedName("edit_at") val editAt: Long? = null,
    @SerializedName("delete_at") val deleteAt: Long? = null,
    @SerializedName("user_id") val userId: String? = null,
    @SerializedName("channel_id") val channelId: String? = null,
    @SerializedName("root_id") val rootId: String? = null,
    @SerializedName("message") val message: String? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("file_ids") val fileIds: List<String>? = null
)

/**
 * order lists post ids newest first; posts maps ids to posts.
 */
data class MMPostList(
    @SerializedName("order") val order: List<String>? = null,
    @SerializedName("posts") val posts: Map<String, MMPost>? = null,
    @SerializedName("next_post_id") val nextPostId: String? = null,
    @SerializedName("prev_post_id") val prevPostId: String? = null
)

/**
 * Metadata of one file, from getFileInfo or inside an upload reply; width and height are Int,
 * while size and the times are Long.
 */
data class MMFileInfo(
    @SerializedName("id") val id: String? = null,
    @SerializedName("user_id") val userId: String? = null,
    @SerializedName("post_id") val postId: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("extension") val extension: String? = null,
    @SerializedName("size") val size: Long? = null,
    @SerializedName("mime_type") val mimeType: String? = null,
    @SerializedName("width") val width: Int? = null,
    @SerializedName("height") val height: Int? = null,
    @SerializedName("has_preview_image") val hasPreviewImage: Boolean? = null
)

/**
 * Reply of uploadFile; the id of each fileInfos entry is the value to list in
 * MMInlineObject58.fileIds when posting the files.
 */
data class MMFileUploadResponse(
    @SerializedName("file_infos") val fileInfos: List<MMFileInfo>? = null,
    @SerializedName("client_ids") val clientIds: List<String>? = null
)

/**
 * Reply of the endpoints that return only a status string: deleteChannel, deletePost,
 * attachDeviceId and logout.
 */
data class MMStatusOK(
    @SerializedName("status") val status: String? = null
)

/**
 * Presence of one user, from getUserStatus or getUsersStatusesByIds; lastActivityAt is a ms time,
 * and status holds the server's status text.
 */
data class MMStatus(
    @SerializedName("user_id") val userId: String? = null,
    @SerializedName("status") val status: String? = null,
    @SerializedName("manual") val manual: Boolean? = null,
    @SerializedName("last_activity_at") val lastActivityAt: Long? = null
)

/**
 * Reply of viewChannel; lastViewedAtTimes maps channel ids to their new last-viewed times in ms.
 */
data class MMChannelViewResponse(
    @SerializedName("status") val status: String? = null,
    @SerializedName("last_viewed_at_times") val lastViewedAtTimes: Map<String, Long>? = null
)
