package com.dortevik.mobile.ui.chat.details

import com.dortevik.android.asl.chat.models.ChatUserDomainModel
import com.dortevik.android.asl.models.UsersPresenceDomainModel
import com.dortevik.mobile.ui.views.userpresence.PresenceStatus

/**
 * One row of the chat channel participant list: the signed-in user, another user of the phone
 * system, or a chat user who no longer has an account there (no user id or extension).
 */
sealed class ThreadDetailsChatUserVO {

    object DeletedUserVO : ThreadDetailsChatUserVO()

    data class OwnerUserVO(
        val user: ChatUserDomainModel,
        val presenceStatus: PresenceStatus
    ) : ThreadDetailsChatUserVO()

    data class YouUserVO(
        val user: ChatUserDomainModel,
        val presenceStatus: PresenceStatus
    ) : ThreadDetailsChatUserVO()

    /**
     * The same row with its presence read again from [statuses]; deleted users have none.
     */
    fun withPresence(statuses: UsersPresenceDomainModel?): ThreadDetailsChatUserVO =
        when (this) {
            DeletedUserVO -> this
            is OwnerUserVO -> copy(presenceStatus = presenceOf(user, statuses))
            is YouUserVO -> copy(presenceStatus = presenceOf(user, statuses))
        }

    companion object {

        /**
         * Keeps the order of [users]. The user whose chat id is [currentUserId] becomes
         * [YouUserVO]; users without a phone-system id or extension become [DeletedUserVO].
         */
        fun mapFrom(
            users: List<ChatUserDomainModel>?,
            statuses: UsersPresenceDomainModel?,
            currentUserId: String
        ): List<ThreadDetailsChatUserVO> =
            users.orEmpty().map { user ->
                when {
                    currentUserId.isNotEmpty() && user.chatUserId == currentUserId ->
                        YouUserVO(user, presenceOf(user, statuses))
                    user.kazooUserId.isEmpty() || user.extension.isEmpty() -> DeletedUserVO
                    else -> OwnerUserVO(user, presenceOf(user, statuses))
                }
            }

        private fun presenceOf(user: ChatUserDomainModel, statuses: UsersPresenceDomainModel?): PresenceStatus =
            statuses?.let { PresenceStatus.Mapper.toPresenceStatus(user, it) } ?: PresenceStatus.EMPTY
    }
}
