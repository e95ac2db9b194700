/*
 * Forwards chat events from a flow to the thread fragment. Channel events reach it only when they
 * belong to the channel it currently shows, and channel-list updates are ignored here.
 */
package com.dortevik.mobile.ui.chat

import com.dortevik.android.asl.chat.models.ChannelEventType
import com.dortevik.android.asl.chat.models.ChatEventType

import kotlinx.coroutines.flow.FlowCollector

class ChatEventCollector(private val fragment: ThreadMessagesFragment) :
    FlowCollector<ChatEventType> {
    override suspend fun emit(value: ChatEventType) {
        when (value) {
            is ChannelEventType -> {
                val channelId = value.channelId
                if (fragment.isCurrentChannel(channelId))
                    fragment.processChannelEventType(value)
            }
            ChatEventType.ChannelsUpdate -> {}
        }
    }

}
