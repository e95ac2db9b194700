/*
 * What createNewChannel returns about the channel it made or opened.
 */
package com.dortevik.android.asl.chat.models

data class ChannelCreatedResultDomainModel(
    val channelId: String,
    val channelDisplayName: String,
    val isDirectChannel: Boolean
)
