/*
 * Turns lists of Message into MessageItemVO rows for the message list. keepOnlyNewMessages drops
 * incoming messages whose id already appears near the end of the current list. toMessageItemVO
 * walks a list in which index 0 is the most recent message. For each message it computes
 * clustering flags against its neighbours and resolves the sender name and avatar. It also fills
 * in the media, state and id of the row. The private helpers at the end do the per-field lookups.
 */
package com.dortevik.mobile.ui.messaging.v2.messagelist.viewmodel

import com.dortevik.android.asl.contacts.domain.CommonContactsUtils
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.models.ContactModel
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.android.asl.utils.PhoneNumberFormatter
import com.dortevik.android.messaging.Message
import com.dortevik.android.messaging.MessageMedia
import com.dortevik.mobile.ui.common.contacts.ImageHelper
import com.dortevik.mobile.ui.messaging.MessagingHelper
import com.dortevik.mobile.utilities.getAvatarUri
import com.dortevik.mobile.utilities.getContactIconId

private const val LOG_TAG = "MessageItemVO"

// Keeps the items of itemsToAdd whose id is not found among the last itemsToAdd.size messages of this list.
internal fun List<Message>.keepOnlyNewMessages(itemsToAdd: List<Message>): List<Message> {
    val startIndex: Int = itemsToAdd.size
    val endIndex: Int = this.size
    val incomingTmpList = mutableListOf<Message>()

    for (item in itemsToAdd) {
        // The server msgId is preferred, and clientMsgId is the fallback when msgId is null or
        // empty.
        val messageId: String? = if (item.msgId.isNullOrEmpty()) item.clientMsgId else item.msgId
        val status = run {
            // A message with no usable id is logged and still kept.
            if (messageId.isNullOrEmpty()) {
                ASLog.e("$LOG_TAG" + "addItems: Incorrect message.")
                return@run true
            }

            // Only the last itemsToAdd.size entries are searched: with 10 existing and 3 incoming,
            // indexes 9 down to 7 are checked; with 2 existing and 3 incoming, shift is 0 and the
            // whole list is checked.
            val shift = if (startIndex > endIndex) 0 else endIndex - startIndex

            for (i in endIndex - 1 downTo shift) {

                val existingMsgId = this[i]
                // Either id of an existing message counts as a match, which drops the incoming
                // item.
                if (messageId == existingMsgId.msgId || messageId == existingMsgId.clientMsgId) {
                    return@run false
                }
            }
            return@run true
        }
        if (status) {
            incomingTmpList.add(item)
        }
    }
    return incomingTmpList
}

internal fun List<Message>.toMessageItemVO(isGroupThread: Boolean, isSharedBox: Boolean, numbersToMap: HashMap<String, ContactModel>, contacts: Map<String, Contact.Extension>): List<MessageItemVO> {
    val messages = ArrayList<MessageItemVO>()
    for ((index, message) in this.withIndex()) {
        // position is the index of the older neighbour ("prev"), and position - 2 is the newer one
        // ("next"). For index 0, prev is at 1 and next at -1, which is out of range.
        val position = index+1
        val isOutgoing = MessagingHelper.isOutgoing(message)
        // 1. clustering with prev message
        val isFirstInGroup = index == 0
        var isClusteringAvailableWithPrevTime = false
        var isClusteringAvailableWithPrevNumber = false
        var isClusteringAvailableWithPrevSenderId = false
        var isClusteringAvailableWithPrevDay = false
        // The oldest message, at index size-1, has no prev, so all four prev flags stay false.
        if (isPositionValid(position, this)) {
            val prevMessage: Message = this[position]
            isClusteringAvailableWithPrevTime = MessagingClusteringUtils.canMessagesBeClusteredByTime(prevMessage.createdTs, message.createdTs)
            isClusteringAvailableWithPrevNumber = MessagingClusteringUtils.canMessagesBeClusteredByNumber(prevMessage.fromNumber, message.fromNumber)
            isClusteringAvailableWithPrevSenderId = MessagingClusteringUtils.canMessagesBeClusteredBySenderId(prevMessage.senderId, message.senderId)
            isClusteringAvailableWithPrevDay = MessagingClusteringUtils.canMessagesBeClusteredByPrevDay(prevMessage.createdTs, message.createdTs)
        }
        // 2. clustering with next message
        var isClusteringAvailableWithNextTime = false
        var isClusteringAvailableWithNextNumber = false
        var isClusteringAvailableWithNextSenderId = false
        var nextMessage: Message
        if (isPositionValid(position - 2, this)) {
            nextMessage = this[position - 2]
            isClusteringAvailableWithNextTime = MessagingClusteringUtils.canMessagesBeClusteredByTime(message.createdTs, nextMessage.createdTs)
            isClusteringAvailableWithNextNumber = MessagingClusteringUtils.canMessagesBeClusteredByNumber(nextMessage.fromNumber, message.fromNumber)
            isClusteringAvailableWithNextSenderId = MessagingClusteringUtils.canMessagesBeClusteredBySenderId(message.senderId, nextMessage.senderId)
        } else {
            // last message
            isClusteringAvailableWithNextTime = MessagingClusteringUtils.canMessagesBeClusteredByTime(message.createdTs, -1)
        }
        val clusteringInfo = ClusteringInfo(
            isClusteringAvailableWithPrevDay,
            isClusteringAvailableWithPrevTime,
            isClusteringAvailableWithNextTime,
            isClusteringAvailableWithPrevNumber,
            isClusteringAvailableWithNextNumber,
            isClusteringAvailableWithPrevSenderId,
            isClusteringAvailableWithNextSenderId,
        )
        var senderName: String?
        var fromImageData: AvatarData?
        val senderId = message.senderId

        val showSender = isSharedBox && !senderId.isNullOrEmpty()
        // Outgoing messages in a shared box with a sender id take their name and avatar from
        // contacts, looked up by senderId. Every other case looks up the from-number in
        // numbersToMap.
        if (isSharedBox && isOutgoing && showSender) {
            val contact: Contact.Extension? = contacts[message.senderId]

            senderName = contact?.name
            fromImageData = AvatarData(
                avatarUri = contact?.getAvatarUri(),
                contactIconId = contact.getContactIconId()
            )

        } else {
            senderName = getDisplayName(message.fromNumber, numbersToMap)
            fromImageData = getAvatarData(message.fromNumber, numbersToMap)
        }
        messages.add(
            MessageItemVO(
            isGroupThread = isGroupThread,
            showSender = isSharedBox && showSender,
            mediaData = getMedia(message),
            isOutgoing = isOutgoing,
            messageType = MessagingHelper.getItemViewType(message.isMediaPresent, getMediaData(message), message.text),
            isMostRecent = isFirstInGroup,
            createdTs = message.createdTs,
            state = getMessageVOState(message.state),
            stateText = MessagingHelper.getReadableMessageState(message.state),
            reasonText = message.reasonText,
            contactDisplayName = senderName,
            avatarData = fromImageData,
            clusteringInfo = clusteringInfo,
            messageText = message.text,
            msgId = getMessageItemId(message))
        )
    }
    return messages
}

private fun isPositionValid(position: Int, messages: List<Any>): Boolean {
    // Valid positions run from 0 to size-1, so an empty list rejects every position.
    return position in 0 until messages.size
}

private fun getMessageItemId(message: Message): String {
    // Incoming messages are keyed by server msgId, and all others by clientMsgId.
    return if (MessagingHelper.isIncoming(message)) {
        message.msgId
    } else {
        message.clientMsgId
    }
}

private fun getDisplayName(fromNumber: String, numberContactMap: Map<String, ContactModel>): String {
    // Keys are unified numbers, so the raw fromNumber is normalised before the lookup.
    val contact = numberContactMap[CommonContactsUtils.getUnifiedNumber(fromNumber)]
    // With no matching contact, the formatted phone number is used as the display name.
    return contact?.name ?: PhoneNumberFormatter.getFullFormattedNumber(fromNumber, false)
}

private fun getAvatarData(fromNumber: String, numberContactMap: HashMap<String, ContactModel>): AvatarData {
    val contact = numberContactMap[CommonContactsUtils.getUnifiedNumber(fromNumber)]
    return AvatarData(
        avatarUri = ImageHelper.getContactUri(contact),
        contactIconId = contact.getContactIconId()
    )
}

private fun getMessageVOState(state: Message.State): State {
    // The when has no else branch, so a state missing from this mapping fails to compile instead
    // of falling through.
    return when (state) {
        Message.State.CREATED -> State.CREATED
        Message.State.SENT -> State.SENT
        Message.State.DELIVERED -> State.DELIVERED
        Message.State.READ -> State.READ
        Message.State.ERROR_RETRY -> State.ERROR_RETRY
        Message.State.ERROR_NON_RETRY -> State.ERROR_NON_RETRY
        Message.State.PENDING -> State.PENDING
        Message.State.PENDING_DELETE -> State.PENDING_DELETE
    }
}

private fun getMedia(message: Message): MediaData? {
    return if (message.isMediaPresent) {
        // Only the first media entry is read, and it is cast to MessageMedia.
        val mediaMsg: MessageMedia = message.media[0] as MessageMedia
        val selectedMedia = mediaMsg.getMedia(MessageMedia.Type.MEDIA)
            ?: return null

        MediaData(
            mediaMsg.id,
            selectedMedia.fileUri,
            selectedMedia.mimeType,
            selectedMedia.extension,
            selectedMedia.size
        )
    } else {
        null
    }
}

private fun getMediaData(message: Message): MessageMedia.Data? {
    return if (message.isMediaPresent) {
        val mediaMessage = message.media[0] as MessageMedia
        // This does the same lookup as getMedia but returns the raw data object.
        mediaMessage.getMedia(MessageMedia.Type.MEDIA)
    } else {
        null
    }
}
