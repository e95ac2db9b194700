package com.dortevik.android.asl.events

/**
 * What a chat notification shows for a new message: the channel (its id, name and whether it is
 * a direct channel), who wrote the message and its text.
 *
 * @property fromName display name of the sender; null when unknown
 */
data class ChatChannelNotificationInfo(
    val id: String,
    val channelName: String,
    val isDirectChannel: Boolean,
    val fromName: String?,
    val text: String
)
