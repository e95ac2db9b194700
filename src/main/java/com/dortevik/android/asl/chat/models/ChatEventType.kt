package com.dortevik.android.asl.chat.models

/**
 * Chat events: a reload of the channel list finished, or something happened in one channel.
 */
sealed class ChatEventType {
    object ChannelsUpdate : ChatEventType()
}

/**
 * An event of one channel.
 */
sealed class ChannelEventType(val channelId: String) : ChatEventType() {
    class ChannelUpdated(channelId: String) : ChannelEventType(channelId)
    class ChannelDeleted(channelId: String) : ChannelEventType(channelId)
    class ChannelViewed(channelId: String) : ChannelEventType(channelId)
    class PostsUpdated(channelId: String) : ChannelEventType(channelId)
}
