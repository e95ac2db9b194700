package com.dortevik.android.asl.chat.models

/**
 * State of the chat: Idle before init, Initialized once the user is known, Ready with the channel
 * list, Unavailable when the chat can't be used for this user.
 */
sealed class ChatStateDomainModel {
    object Idle : ChatStateDomainModel()
    object Initialized : ChatStateDomainModel()
    object Unavailable : ChatStateDomainModel()
    data class Ready(val channels: List<ChatChannelDomainModel>) : ChatStateDomainModel()
}
