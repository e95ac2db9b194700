package com.dortevik.android.asl.chat.data.models

/**
 * A channel to create: its unique name in the team, the name users see, and the chat user ids
 * to add besides the creator.
 */
data class NewChatChannelDomainModel(
    val mattermostName: String,
    val displayName: String,
    val members: List<String>
)
