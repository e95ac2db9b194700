package com.dortevik.android.asl.push.models

import com.google.gson.annotations.SerializedName

/**
 * A "mattermost" push: a chat post to notify about, in the channel, with the sender's number and
 * any attached file.
 */
class ChatNotificationPushModel(
    val channelId: String?,
    val id: String?,
    val remoteNumber: String?,
    val media: Media?,
    val notification: NotificationPushModel?
) : BasePushMessageModel() {

    /**
     * A file attached to the post.
     */
    data class Media(
        @SerializedName("id") val id: String? = null,
        @SerializedName("name") val name: String? = null,
        @SerializedName("mime_type") val mimeType: String? = null
    )
}
