/*
 * Shows the scheduled (delayed) messages of one thread and lets the user schedule new ones, change
 * their delay, send them at once or delete them. The displayed list is always rebuilt from
 * delayedMessagesList, which the interactor emits and init collects for the ViewModel's lifetime;
 * every action, once it succeeds, calls getScheduledMessages, whose own result is checked only for
 * failure. setRemoteNumbers must come first: until it runs, the numbers are null, sendDelay does
 * nothing and createMessageItemVOList only clears the refreshing flag. Errors and successes reach
 * the UI as one-shot ScheduledThreadMessagesViewEffect values, separate from the view state.
 */
package com.dortevik.mobile.ui.messaging.v2.scheduledmessaglist.viewmodel

import androidx.lifecycle.viewModelScope
import com.dortevik.android.asl.contacts.factory.ContactsFinderFactory
import com.dortevik.android.asl.contacts.factory.FinderType
import com.dortevik.android.asl.contacts.toContactModel
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.messaging.MessagingThreadsInteractor
import com.dortevik.android.asl.messaging.delayed.api.models.DelayedMessageItemData
import com.dortevik.android.asl.models.ContactModel
import com.dortevik.android.asl.models.webapi.KazooDownloadMediaData
import com.dortevik.android.asl.utils.KazooUtils
import com.dortevik.android.messaging.Message
import com.dortevik.android.messaging.MessageMedia
import com.dortevik.android.messaging.ThreadIdentifier
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.messaging.MessagingHelper
import com.dortevik.mobile.ui.messaging.v2.messagelist.viewmodel.AvatarData
import com.dortevik.mobile.ui.messaging.v2.messagelist.viewmodel.ClusteringInfo
import com.dortevik.mobile.ui.messaging.v2.messagelist.viewmodel.MediaData
import com.dortevik.mobile.ui.messaging.v2.messagelist.viewmodel.MessageItemVO
import com.dortevik.mobile.ui.messaging.v2.messagelist.viewmodel.State
import com.dortevik.mobile.viewmodelutils.BaseViewModel
import com.dortevik.mobile.viewmodelutils.Effect
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.HashMap

class ScheduledThreadMessagesViewModel :
    BaseViewModel<ScheduledThreadMessagesViewState>() {

    private val messagingInteractor = MessagingThreadsInteractor()

    /**
     * Null until setRemoteNumbers is called; sendDelay and the contact lookup are skipped while it
     * is null.
     */
    private var remoteMsgNumbers: Array<String>? = null

    /**
     * Latest snapshot from the collected flow; updateDelay and getMessage look items up here by
     * msgId with first, which throws NoSuchElementException when the id is absent.
     */
    private var delayedMessagesData: List<DelayedMessageItemData> = emptyList()

    companion object {
        // Factor between seconds, the unit of the delays, and milliseconds.
        private const val TO_MILLI_SECOND: Int = 1000
    }

    init {
        setViewState(
            ScheduledThreadMessagesViewState(
                isRefreshing = false,
                messages = emptyList(),
                messageText = "",
                sortedContacts = null
            )
        )
        // Each emission replaces the snapshot and rebuilds the list, so data fetched by
        // getScheduledMessages reaches the screen through this collector.
        viewModelScope.launch {
            messagingInteractor.delayedMessagesList.collect {
                delayedMessagesData = it
                createMessageItemVOList()
            }
        }
    }

    fun setRemoteNumbers(numbers: Array<String>) {
        this.remoteMsgNumbers = numbers
        getScheduledMessages()
        // Rebuilds at once from the current snapshot and starts the contact lookup for the new
        // numbers.
        createMessageItemVOList()
    }

    fun refresh() {
        getScheduledMessages()
    }

    private fun getScheduledMessages() {
        // The flag is set before the launch and cleared after the call returns, whether it failed
        // or not.
        setViewState(
            viewState.copy(
                isRefreshing = true,
            )
        )
        viewModelScope.launch {
            val res = withContext(Dispatchers.IO) {
                messagingInteractor.getDelayedMessagesList(ThreadIdentifier(remoteMsgNumbers?.toList()))
            }
            // The returned data is not read here; only a failure turns into the Error effect.
            if (res is Result.Failure) {
                setViewEffect(ScheduledThreadMessagesViewEffect.Error)
            }
            setViewState(
                viewState.copy(
                    isRefreshing = false,
                )
            )
        }
    }

    fun createMessageItemVOList() {
        // With no thread numbers there is nothing to resolve, so only the refreshing flag is
        // cleared.
        if (remoteMsgNumbers == null) {
            setViewState(
                viewState.copy(
                    isRefreshing = false
                )
            )
            return
        }

        // The lookup runs on IO because createContactMap blocks per number; sortedContacts is
        // therefore set later than the messages set below.
        remoteMsgNumbers?.let { numbers ->
            viewModelScope.launch {
                val recipients = withContext(Dispatchers.IO) {
                    MessagingHelper.sortContactsMapByValue(createContactMap(numbers.toList()))
                }
                setViewState(
                    viewState.copy(
                        sortedContacts = recipients
                    )
                )
            }
        }

        // Ascending startTimestamp puts the earliest scheduled message first: starts 300 and 100
        // become the order 100, 300.
        setViewState(
            viewState.copy(
                isRefreshing = false,
                messages = delayedMessagesData.sortedBy { it.startTimestamp }.map { toMessageItemVO(it) }
            )
        )
    }


    fun updateText(text: String) {
        setViewState(
            viewState.copy(
                messageText = text
            )
        )
    }

    fun templateClicked() {
        setViewEffect(ScheduledThreadMessagesViewEffect.UseTemplate)
    }
/**
     *  Sends and saves delayed message
     */
    fun sendDelay(delay: Long, mediaIds: List<String>?) {

        remoteMsgNumbers?.let { numbers ->
            val msg = viewState.messageText
            viewModelScope.launch {
                val result = withContext(Dispatchers.IO) {
                    messagingInteractor.delayedSend(
                        remoteNumbers = numbers.toList(),
                        bulkSendText = msg,
                        delaySec = delay,
                        mediaIds = mediaIds
                    )
                }
                val effect = when (result) {
                    is Result.Failure -> ScheduledThreadMessagesViewEffect.SendError

                    is Result.Success -> {
                        // The draft is cleared only on success, so a failed send leaves the text
                        // for another try.
                        setViewState(
                            viewState.copy(
                                messageText = ""
                            )
                        )
                        getScheduledMessages()
                        ScheduledThreadMessagesViewEffect.SendSuccess
                    }
                }
                setViewEffect(effect)
            }
        }
    }

    /**
     * Update delay of existing message
     */
    fun updateDelay(message: MessageItemVO, delay: Long) {

        val msg = delayedMessagesData.first { it.msgId == message.msgId}
        // The new delay is counted from the message's modifiedTs, so sending lands at about now
        // plus delay; e.g. now 1,000,000 ms, delay 600 s and modifiedTs converted to 400,000 give
        // (1,000,000 + 600,000 − 400,000) / 1000 = 1200, with integer division dropping any
        // remainder.
        val newDelay = (System.currentTimeMillis() + (delay * TO_MILLI_SECOND) - KazooUtils.gregorianTimestampToUnix(msg.modifiedTs)) / TO_MILLI_SECOND

        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                // The interactor gets the recomputed delay, not the user's raw delay.
                messagingInteractor.delayUpdate(message.msgId, newDelay)
            }
            val effect = when (result) {
                is Result.Failure -> ScheduledThreadMessagesViewEffect.UpdateError
                is Result.Success -> {
                    getScheduledMessages()
                    ScheduledThreadMessagesViewEffect.UpdateSuccess
                }
            }
            setViewEffect(effect)
        }
    }

    /**
     * Asks the server to send an already scheduled message now; failure reuses SendError, and
     * success refreshes the list and emits SendSuccess.
     */
    fun sendNow(messageVO: MessageItemVO) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                messagingInteractor.delaySendNow(
                    msgId = messageVO.msgId
                )
            }

            val effect = when (result) {
                is Result.Failure -> ScheduledThreadMessagesViewEffect.SendError
                is Result.Success -> {
                    getScheduledMessages()
                    ScheduledThreadMessagesViewEffect.SendSuccess
                }
            }
            setViewEffect(effect)
        }
    }

    fun deleteMessages(messages: List<MessageItemVO>) {
        // All selected ids go in one call; success only refreshes the list and emits no effect,
        // while failure emits the generic Error.
        val msgIds = messages.map { it.msgId }
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                messagingInteractor.delayDeleteMessages(msgIds)
            }

            if (result is Result.Failure) {
                setViewEffect(ScheduledThreadMessagesViewEffect.Error)
            }
            if (result is Result.Success) {
                getScheduledMessages()
            }
        }
    }




    /**
     * returns HashMap of contacts from ths thread
     */
    private fun createContactMap(remoteNumbers: List<String>): HashMap<String, ContactModel> {
        // One finder serves every number in the thread.
        val contactsFinder = ContactsFinderFactory.create(FinderType.MESSAGES)
        val contactsMap = HashMap<String, ContactModel>()
        remoteNumbers.forEach { remoteNumber ->
            val contact = contactsFinder.findBlocking(remoteNumber, null)
            // A repeated number writes the same key again, so the map holds one contact per
            // distinct number.
            contactsMap[remoteNumber] = contact.toContactModel()
        }
        return contactsMap
    }

    private fun toMessageItemVO(scheduled: DelayedMessageItemData): MessageItemVO {

        // Only the first attachment is shown; an empty list is treated like null.
        val oneMediaData = scheduled.mediaData?.let { if (it.isNotEmpty()) it[0] else null }
        // A thread with more than one remote number is shown as a group.
        val isGroup: Boolean = scheduled.remoteNumber.size > 1

        val messageMediaData = oneMediaData?.let { getMessageMediaData(it.media) }

        // The view type comes from whether media exists, its data and the text, the same inputs
        // the regular message list uses.
        val itemViewType = MessagingHelper.getItemViewType(oneMediaData != null, messageMediaData, scheduled.text)

        // Every scheduled item is drawn as an outgoing, unsent message in CREATED state, with a
        // generic avatar and no sender name.
        return MessageItemVO(
            isGroupThread = isGroup,
            showSender = false,
            isOutgoing = true,
            isScheduled = true,
            messageType = itemViewType,
            isMostRecent = false,
            createdTs = KazooUtils.gregorianTimestampToUnix(scheduled.startTimestamp),
            state = State.CREATED,
            stateText = MessagingHelper.getReadableMessageState(Message.State.CREATED),
            reasonText = null,
            mediaData = oneMediaData?.let {
                // The size is widened to Long for MediaData, while getMessageMediaData passes the
                // raw size unchanged.
                MediaData(
                    id = it.mediaId,
                    fileUri = it.media.url,
                    mimeType = it.media.mimeType,
                    extension = it.media.extension,
                    size = it.media.size.toLong()
                )
            },
            contactDisplayName = null,
            avatarData = AvatarData(null, drawable = R.drawable.ic_contact_personal),
            // Each scheduled message stands alone, without a date title above it.
            clusteringInfo = ClusteringInfo(
                isClusteringAvailableWithPrevDay = true,
                isClusteringAvailableWithPrevTime = false,
                isClusteringAvailableWithNextTime = false,
                isClusteringAvailableWithPrevNumber = false,
                isClusteringAvailableWithNextNumber = false,
                isClusteringAvailableWithPrevSenderId = false,
                isClusteringAvailableWithNextSenderId = false
            ),
            messageText = scheduled.text ?: "",
            msgId =  scheduled.msgId
        )
    }

    /**
     * Converts downloaded media metadata into the MessageMedia.Data form that getItemViewType
     * takes.
     */
    private fun getMessageMediaData(media: KazooDownloadMediaData.Media) =
        MessageMedia.Data(media.url, media.mimeType, media.extension, media.size)


    /**
     * One-shot events the screen handles once, apart from the persistent view state.
     */
    sealed class ScheduledThreadMessagesViewEffect : Effect {
        object Error : ScheduledThreadMessagesViewEffect()
        object SendError : ScheduledThreadMessagesViewEffect()
        object UpdateError : ScheduledThreadMessagesViewEffect()
        object SendSuccess : ScheduledThreadMessagesViewEffect()
        object UpdateSuccess : ScheduledThreadMessagesViewEffect()
        object UseTemplate : ScheduledThreadMessagesViewEffect()
    }

    /**
     * Builds a Message from the stored item and its list entry: sentTs comes from modifiedTs and
     * deliveredTs from the entry's createdTs, the converted start time.
     */
    fun getMessage(messageVO: MessageItemVO): Message {

        return delayedMessagesData.first { it.msgId == messageVO.msgId }.let { msg ->
            val res = msg.mediaData?.firstOrNull()
            val mediaData = res?.let {
                MessageMedia.Data(
                    it.media.url,
                    it.media.mimeType,
                    it.media.extension,
                    it.media.size
                )
            }
            Message().apply {
                sentTs = KazooUtils.gregorianTimestampToUnix(msg.modifiedTs)
                deliveredTs = messageVO.createdTs
                localNumber = msg.localNumber
                threadId = ThreadIdentifier(msg.remoteNumber)
                // Media is built only when the list entry has media; both Data values describe the
                // first attachment, one from the entry and one from the stored item.
                media = messageVO.mediaData?.let {
                    listOf(
                        MessageMedia(
                            it.id,
                            MessageMedia.Data(
                                it.fileUri,
                                it.mimeType,
                                it.extension,
                                it.size
                            ),
                            mediaData
                        )
                    )
                }
            }
        }
    }

    /**
     * Built from the current numbers, so before setRemoteNumbers it wraps null.
     */
    fun getThreadsId(): ThreadIdentifier {
        return ThreadIdentifier(remoteMsgNumbers?.toList())
    }
}
