/*
 * Channel summary with a mutable draft slot and a display name and recipient id derived from the
 * recipient.
 */
package com.dortevik.android.asl.chat.models

import com.dortevik.android.asl.chat.data.models.MessageDraftDomainModel
import com.dortevik.android.messaging.Message

data class ChatChannelDomainModel(
    val id: String,
    val isDirectChannel: Boolean,
    val displayName: String,
    val lastText: String,
    val lastMedia: String,
    val lastSender: ChatUserDomainModel?,
    val lastMessageTs: Long,
    val lastMessageDirection: Message.Direction,
    val unreadCount: Long,
    val recipient: ChatUserDomainModel?,
    var draft: MessageDraftDomainModel? = null
) {
    /**
     * Falls back to displayName when the recipient is null or its userName is null or empty; for
     * example, a recipient with userName "" shows displayName.
     */
    val userVisibleName: String
        get() {
            val userName = recipient?.userName

            return when {
                userName.isNullOrEmpty() -> displayName
                else -> userName
            }
        }

    /**
     * Gives an empty string when there is no recipient.
     */
    val recipientId: String
        get() = recipient?.chatUserId ?: ""
}
