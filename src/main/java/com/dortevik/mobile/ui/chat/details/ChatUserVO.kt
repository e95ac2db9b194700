package com.dortevik.mobile.ui.chat.details

import com.dortevik.android.asl.chat.models.ChatUserDomainModel
import com.dortevik.android.asl.models.UsersPresenceDomainModel
import com.dortevik.mobile.ui.views.userpresence.PresenceStatus

/**
 * A chat user offered in the new-chat contact picker, with the presence shown next to it.
 */
data class ChatUserVO(
    val user: ChatUserDomainModel,
    val presenceStatus: PresenceStatus
) {
    val chatUserId: String
        get() = user.chatUserId

    /**
     * The same user with its presence read again from [statuses].
     */
    fun withPresence(statuses: UsersPresenceDomainModel?): ChatUserVO =
        copy(presenceStatus = presenceOf(user, statuses))

    companion object {

        /**
         * One item per user, in the given order.
         */
        fun mapFrom(users: List<ChatUserDomainModel>, statuses: UsersPresenceDomainModel?): List<ChatUserVO> =
            users.map { ChatUserVO(it, presenceOf(it, statuses)) }

        private fun presenceOf(user: ChatUserDomainModel, statuses: UsersPresenceDomainModel?): PresenceStatus =
            statuses?.let { PresenceStatus.Mapper.toPresenceStatus(user, it) } ?: PresenceStatus.EMPTY
    }
}
