package com.dortevik.android.asl.chat.models

/**
 * The members of a channel, and the chat user id of the signed-in user among them.
 */
data class ChatChannelDetailsDomainModel(
    val channelId: String,
    val displayName: String,
    val isDirectChannel: Boolean,
    val currentChatUserId: String,
    val users: List<ChatUserDomainModel>?
)
