/*
 * Chat message whose direction is fixed once, at construction, by comparing ids.
 */
package com.dortevik.android.asl.chat.models

import com.dortevik.android.messaging.Message

class ChatMessageDomainModel(
    val id: String,
    val channelId: String,
    chatCurrentUserId: String,
    val sender: ChatUserDomainModel?,
    val createdAt: Long,
    val updatedAt: Long,
    val deletedAt: Long,
    val text: String,
    val mediaId: String?
) {
    /**
     * This reads senderChatUserId, declared below, which works because that getter has no backing
     * field and reads sender, already set by the constructor. A null sender gives "", so the
     * message is OUTBOUND only if chatCurrentUserId is also "".
     */
    val direction: Message.Direction =
        if (chatCurrentUserId == senderChatUserId)
            Message.Direction.OUTBOUND
        else
            Message.Direction.INBOUND

    /**
     * A deletedAt of zero or below counts as not deleted.
     */
    val isDeleted: Boolean
        get() = deletedAt > 0

    val senderChatUserId: String
        get() = sender?.chatUserId ?: ""
}
