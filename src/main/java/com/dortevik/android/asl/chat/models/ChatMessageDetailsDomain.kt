package com.dortevik.android.asl.chat.models

/**
 * What the message details dialog shows about one chat message.
 */
data class ChatMessageDetailsDomain(
    val messageId: String,
    val channelName: String,
    val sender: ChatUserDomainModel?,
    val recipients: List<ChatUserDomainModel>,
    val isMediaMessage: Boolean,
    val createdAt: Long,
    val updatedAt: Long
)
