/*
 * Keeps the message list, contacts, pin state, draft text and scheduled-message summary for one
 * messaging thread, and publishes them as ThreadMessagesState. Bus events (messages loaded,
 * contact maps, pin results, errors) and user actions sent through handle change the private
 * messageList and numbersToMap. Each change then rebuilds the state's messages in updateMessages.
 * initViewModel must run before any code that reads threadIdentifier, because it is lateinit and
 * isGroupThread, request ids and event filtering all depend on it. Scheduled messages come in
 * through the messagingInteractor delayedMessagesList flow and are reduced to the earliest due
 * item for this thread's numbers.
 */
package com.dortevik.mobile.ui.messaging.v2.messagelist.viewmodel

import androidx.lifecycle.viewModelScope
import com.dortevik.android.asl.appstate.featuretoggles.Feature
import com.dortevik.android.asl.contacts.domain.CommonContactsUtils
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.events.ContactGetMapEvent
import com.dortevik.android.asl.events.ContactUpdEvent
import com.dortevik.android.asl.events.MessagesNextLoadedEvent
import com.dortevik.android.asl.events.MessagesReceivedEvent
import com.dortevik.android.asl.events.MessagingErrorEvent
import com.dortevik.android.asl.events.PinUnpinThreadsResultEvent
import com.dortevik.android.asl.events.ThreadReceivedEvent
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IContactsManager
import com.dortevik.android.asl.managers.interfaces.IFeatureManagerObserver
import com.dortevik.android.asl.managers.interfaces.IMessagingManager
import com.dortevik.android.asl.managers.interfaces.IMessagingSettingsManager
import com.dortevik.android.asl.managers.interfaces.MessagingTemplatesFlags
import com.dortevik.android.asl.messaging.MessagingThreadsInteractor
import com.dortevik.android.asl.messaging.delayed.api.models.DelayedMessageItemData
import com.dortevik.android.asl.messaging.thread.MessagesInteractor
import com.dortevik.android.asl.models.ContactModel
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.android.asl.utils.registerBusSubscriber
import com.dortevik.android.asl.utils.unregisterBusSubscriber
import com.dortevik.android.messaging.Message
import com.dortevik.android.messaging.ThreadIdentifier
import com.dortevik.mobile.ui.messaging.MessagingHelper
import com.dortevik.mobile.ui.messaging.v2.PinOptionState
import com.dortevik.mobile.viewmodelutils.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ThreadMessagesViewModel: BaseViewModel<ThreadMessagesState>() {

    /**
     * These getters look the manager up in the ServiceManager singleton on every access and do not
     * cache it.
     */
    private val serviceManager: ServiceManager
        get() = ServiceManager.getInstance()

    private val contactsManager: IContactsManager
        get() = serviceManager.getManager("contacts") as IContactsManager

    private val messagingManager: IMessagingManager
        get() = serviceManager.getManager("messaging_manager") as IMessagingManager

    private val messagingSettingsManager: IMessagingSettingsManager
        get() = serviceManager.getManagerV2("messaging_setting_manager") as IMessagingSettingsManager

    private val featureManagerObserver: IFeatureManagerObserver
        get() = serviceManager.getManagerV2("feature_manager") as IFeatureManagerObserver

    lateinit var threadIdentifier: ThreadIdentifier

    private val messagesInteractor = MessagesInteractor()

    /**
     * Evaluated once, on first access, so a later change of messaging box is not picked up. A
     * Failure result or null data gives false.
     */
    private val isSharedBox: Boolean by lazy {
        val messagingBoxResult = messagingSettingsManager.currentMessagingBox
        if (messagingBoxResult is Result.Success) {
            messagingBoxResult.data?.isShared ?: false
        } else {
            false
        }
    }

    /**
     * Sent messages are inserted at index 0, and pages from MessagesNextLoadedEvent are appended
     * at the end. This list is the source that getMessage, getMessages and removeMessages search.
     */
    private val messageList: MutableList<Message> = mutableListOf()

    /**
     * Keys are unified phone numbers. The same map instance is put into the state's contactsMap,
     * so clearing and refilling it in updateContacts also changes the map already held by the
     * state.
     */
    private val numbersToMap = HashMap<String, ContactModel>()

    /**
     * Reads the lateinit threadIdentifier, so calling this before initViewModel throws
     * UninitializedPropertyAccessException.
     */
    private val isGroupThread: Boolean
        get() = MessagingHelper.isGroupThread(threadIdentifier)

    internal val messagingInteractor = MessagingThreadsInteractor()

    /**
     * Starts paused with empty data. It begins loading scheduled messages and registers for bus
     * events right away, and onCleared unregisters them.
     */
    init {
        setViewState(
            ThreadMessagesState(
                loadingState = LoadingState.NOT_LOADING,
                messages = emptyList(),
                contactsMap = numbersToMap,
                pinMenuState = PinOptionState.NONE,
                isOnPause = true,
                draftText = "",
                scheduledInfo = null
            )
        )
        getScheduledMessages()
        registerBusSubscriber(this)
    }

    /**
     * Sets threadIdentifier first, because the thread-info request, updateContacts (through
     * updateMessages and isGroupThread) and the collector below all read it. The draft text is
     * applied last.
     */
    fun initViewModel(contacts: HashMap<String, ContactModel>, threadId: ThreadIdentifier, draftText: String) {
        threadIdentifier = threadId
        getThreadInfoLocally(threadId)
        updateContacts(contacts)
        viewModelScope.launch {
            // Every emission of the delayed list recomputes scheduledInfo for the current thread.
            messagingInteractor.delayedMessagesList.collect {
                updateScheduledNotification(it)
            }
        }
        setViewState(viewState = getViewState().copy(
            draftText = draftText,
        ))
    }

    override fun onCleared() {
        super.onCleared()
        unregisterBusSubscriber(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onThreadReceivedEvent(event: ThreadReceivedEvent) {
        // PinOptionState.from turns the thread into PIN, UNPIN or another state, and
        // handlePinUnpinThread reads it to choose the request.
        setViewState(getViewState().copy(pinMenuState = PinOptionState.from(event.thread)))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPinUnpinThreadsResult(pinUnpinResult: PinUnpinThreadsResultEvent) {

        // Every result type other than these two is ignored.
        when (pinUnpinResult) {
            is PinUnpinThreadsResultEvent.MaximumLimitReachedError -> {
                // if error is because of other attempts to pin/unpin threads -> ignore
                if (pinUnpinResult.requestId == PIN_UNPIN_THREAD_REQUEST_ID) {
                    setViewEffect(ThreadMessagesViewEffect.ShowMaximumPinnedThreadsLimitReachedEffect)
                }
            }

            is PinUnpinThreadsResultEvent.SuccessfullyPinUnpin -> {
                // only changes in the current thread are handled
                val relatedToCurrentThread =
                    pinUnpinResult.threads.firstOrNull { it.thread.threadIdentifier == threadIdentifier }
                // If the current thread is not among the updated threads, neither state nor effect
                // changes.
                relatedToCurrentThread?.let { updatedThread ->

                    setViewState(getViewState().copy(pinMenuState = PinOptionState.from(updatedThread)))

                    // only notify user of pin/unpin when success and no other attempts present
                    if (pinUnpinResult.threads.size == 1) {
                        setViewEffect(
                            ThreadMessagesViewEffect.ShowThreadPinnedUnpinnedMessageEffect(
                                pinned = pinUnpinResult.pinned,
                            )
                        )
                    }
                }
            }
            else -> {} // ignored
        }
    }

    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    fun onContactGetMapEvent(event: ContactGetMapEvent) {
        // The id is built from the thread id and this instance's toString(), so only the reply to
        // this instance's requestContactInfo for this thread matches.
        if (MessagingHelper.generateRequestId(threadIdentifier.id, this.toString()) == event.id) {
            updateContacts(event.contactModelMap)
        }
    }

    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    fun onContactUpdEvent(event: ContactUpdEvent?) {
        // Any contact update, even a null event, starts a fresh address-book search for the
        // current contacts.
        handle(ThreadMessagesUserAction.RequestContacts)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessagesNextLoadedEvent(event: MessagesNextLoadedEvent) {
        if (!isIntendedForCurrentThread(event.threadIdentifier)) {
            ASLog.d("${LOG_TAG}MessagesNextLoadedEvent: Ignore. Current thread is not ${event.threadIdentifier}")
            return
        }

        /*after pushing new messages we should filter messages from history list to avoid duplicates*/
        val forAdding = messageList.keepOnlyNewMessages(event.messages)
        // Older pages go to the end of the list. The loading state is reset afterwards so the
        // spinner from LoadMoreMessages stops.
        messageList.addAll(forAdding)

        updateMessages()

        setViewState(
            getViewState().copy(
                loadingState = LoadingState.NOT_LOADING
            )
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessagesReceivedEvent(event: MessagesReceivedEvent) {
        if (!isIntendedForCurrentThread(event.threadIdentifier)) {
            ASLog.d("${LOG_TAG}MessagesReceivedEvent: Ignore. Current thread is not ${event.threadIdentifier}")
            return
        }

        // A received batch replaces the whole list, and null messages leave it empty. Scheduled
        // messages are reloaded along with it.
        messageList.clear()
        if (event.messages != null) {
            messageList.addAll(event.messages)
        }

        updateMessages()
        getScheduledMessages()
        setViewState(
            getViewState().copy(
                loadingState = LoadingState.NOT_LOADING
            )
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessagingErrorReceived(event: MessagingErrorEvent) {
        // Only INSUFFICIENT_STORAGE gets its own dialog, and every other code shows the connection
        // error dialog.
        val effect = when (event.code) {
            MessagingErrorEvent.Error.INSUFFICIENT_STORAGE -> ThreadMessagesViewEffect.ShowInsufficientStorageErrorDialog
            else -> ThreadMessagesViewEffect.ShowConnectionErrorDialog
        }
        setViewEffect(effect)
    }

    fun handle(action: ThreadMessagesUserAction) {
        when (action) {
            // Refresh and load-more only change loadingState here. The matching messages events
            // set it back to NOT_LOADING.
            ThreadMessagesUserAction.RefreshMessages -> {
                setViewState(getViewState().copy(loadingState = LoadingState.REFRESHING))
            }
            ThreadMessagesUserAction.LoadMoreMessages -> {
                setViewState(getViewState().copy(loadingState = LoadingState.LOADING_MORE))
            }
            ThreadMessagesUserAction.RequestContacts -> {
                requestContactInfo()
            }
            is ThreadMessagesUserAction.SendMessages -> {
                val forAdding = messageList.keepOnlyNewMessages(action.messages)
                // Newly sent messages are placed at the front, after dropping any that
                // keepOnlyNewMessages filters out.
                messageList.addAll(0, forAdding)

                updateMessages()
            }
            is ThreadMessagesUserAction.ChangeDraftMessage -> {
                // Updating only on a real change avoids needless state emissions. Typing marks the
                // screen as not paused, and TextFieldLostFocus sets it back to paused.
                if (getViewState().draftText != action.text) {
                    setViewState(getViewState().copy(isOnPause = false, draftText = action.text))
                }
            }
            ThreadMessagesUserAction.PinUnpinThread -> {
                handlePinUnpinThread()
            }
            is ThreadMessagesUserAction.RestartThread -> {
                // if new threadId is the same as old -> nothing to do, just change the the draft message text
                if (action.threadId != threadIdentifier) {
                    // reset threadIfentifier, remove messages and request new thread info and contacts
                    messageList.clear()
                    // messageList is cleared first, so the updateMessages calls inside
                    // initViewModel and here publish an empty list for the new thread.
                    // requestContactInfo then asks for contacts under the new request id.
                    initViewModel(action.contacts, action.threadId, action.draftText)
                    updateMessages()
                    requestContactInfo()
                } else {
                    setViewState(getViewState().copy(draftText = action.draftText))
                }
            }

            ThreadMessagesUserAction.TextFieldLostFocus -> {
                setViewState(getViewState().copy(isOnPause = true))
            }
        }
    }

    /**
     * Matches on msgId for incoming messages and clientMsgId for outgoing ones, and returns the
     * first match or null.
     */
    fun getMessage(message: MessageItemVO): Message? = messageList.firstOrNull { getMessageItemId(it) == message.msgId }

    /**
     * Makes one pass over messageList and stops once every requested id has been found. Results
     * follow messageList order, not input order. Ids that are not found are skipped, and repeated
     * ids in the input count once.
     */
    fun getMessages(messages: List<MessageItemVO>): List<Message> {
        val messagesMap = mutableMapOf<String, MessageItemVO>()
        messages.forEach {
            messagesMap[it.msgId] = it
        }
        val messageIterator = messageList.iterator()
        val resultMessages = mutableListOf<Message>()
        while (messageIterator.hasNext()) {
            val message = messageIterator.next()
            val messageId = getMessageItemId(message)
            if (messagesMap.containsKey(messageId)) {
                resultMessages.add(message)
                messagesMap.remove(messageId)
            }
            if (messagesMap.isEmpty()) {
                break
            }
        }

        return resultMessages
    }

    /**
     * Same matching as getMessages, but the iterator removes each match from messageList while
     * iterating. The state is rebuilt once, after the loop.
     */
    fun removeMessages(messages: List<MessageItemVO>): List<Message> {
        val messagesMap = mutableMapOf<String, MessageItemVO>()
        messages.forEach {
            messagesMap[it.msgId] = it
        }
        val messageIterator = messageList.iterator()
        val resultMessages = mutableListOf<Message>()
        while (messageIterator.hasNext()) {
            val message = messageIterator.next()
            val messageId = getMessageItemId(message)
            if (messagesMap.containsKey(messageId)) {
                messageIterator.remove()
                resultMessages.add(message)
                messagesMap.remove(messageId)
            }
            if (messagesMap.isEmpty()) {
                break
            }
        }

        updateMessages()

        return resultMessages
    }

    /**
     * NONE and any other state send no request. The fixed request id lets onPinUnpinThreadsResult
     * show the limit error only for requests from this screen.
     */
    private fun handlePinUnpinThread() {
        when (getViewState().pinMenuState) {
            PinOptionState.PIN -> messagingManager.pinUnpinThreads(
                listOf(threadIdentifier),
                true,
                PIN_UNPIN_THREAD_REQUEST_ID
            )

            PinOptionState.UNPIN -> messagingManager.pinUnpinThreads(
                listOf(threadIdentifier),
                false,
                PIN_UNPIN_THREAD_REQUEST_ID
            )

            else -> {}
        }
    }

    private fun getThreadInfoLocally(threadIdentifier: ThreadIdentifier) {
        messagingManager.requestThreadInfo(threadIdentifier)
    }

    private fun requestContactInfo() {
        // Passes the current numbersToMap. The reply arrives as a ContactGetMapEvent carrying the
        // same generated id.
        contactsManager.searchContactsInAddressBookAndMessagingDidsAsync(
            MessagingHelper.generateRequestId(threadIdentifier.id, this.toString()),
            this.numbersToMap
        )
    }

    private fun updateContacts(contacts: Map<String, ContactModel>) {
        // Numbers are normalised through getUnifiedNumber. If two input numbers unify to the same
        // key, the later entry in iteration order wins.
        numbersToMap.clear()
        contacts.forEach { (phoneNumber, contactMode) ->
            val unifiedNumber = CommonContactsUtils.getUnifiedNumber(phoneNumber)
            numbersToMap[unifiedNumber] = contactMode
        }

        setViewState(getViewState().copy(contactsMap = numbersToMap))

        updateMessages()
    }

    private fun updateMessages() {
        // Rebuilds the entire visible list from messageList with the current group flag,
        // shared-box flag, contacts and extensions.
        setViewState(
            getViewState().copy(
                messages = messageList.toMessageItemVO(
                    isGroupThread,
                    isSharedBox,
                    numbersToMap,
                    messagesInteractor.getExtensions(),
                )
            )
        )
    }

    /**
     * Incoming messages are identified by msgId and outgoing ones by clientMsgId, matching the
     * msgId carried by MessageItemVO.
     */
    private fun getMessageItemId(message: Message): String = if (MessagingHelper.isIncoming(message)) {
        message.msgId
    } else {
        message.clientMsgId
    }

    private fun isIntendedForCurrentThread(threadId: ThreadIdentifier) = threadIdentifier == threadId

    fun isMessagingTemplatesEnabled(): Boolean {
        // Both the flag from the feature manager and the MESSAGING_TEMPLATES feature must be
        // enabled.
        return (featureManagerObserver.getMessagingTemplatesFlags().value as MessagingTemplatesFlags)
            .enabled && Feature.MESSAGING_TEMPLATES.isEnabled
    }

    /**
     * Runs only when SCHEDULED_MESSAGES is enabled. The returned value is discarded; scheduledInfo
     * changes only in updateScheduledNotification, which the delayedMessagesList collector calls.
     */
    private fun getScheduledMessages() {
        if (Feature.SCHEDULED_MESSAGES.isEnabled) {
            viewModelScope.launch {
                withContext(Dispatchers.IO) {
                    messagingInteractor.getDelayedMessagesList()
                }
            }
        }
    }

    fun sendScheduledMessage(delay: Long, text: String, mediaIds: MutableList<String>?) {
        // The draft is cleared before the send finishes, so it stays cleared even when the send
        // fails.
        setViewState(getViewState().copy(draftText = ""))
        viewModelScope.launch {
            val message = withContext(Dispatchers.IO) {
                // Copies the thread's remote numbers into an ArrayList for delayedSend, which runs
                // on the IO dispatcher.
                val remoteNumbers = ArrayList(threadIdentifier.remoteNumbers)
                messagingInteractor.delayedSend(remoteNumbers, text, delay, mediaIds)
            }
            val effect = when (message) {
                is Result.Failure -> ThreadMessagesViewEffect.ScheduledMessageSendFailed
                is Result.Success -> {
                    // After a successful send the scheduled list is reloaded, then the success
                    // effect is emitted.
                    getScheduledMessages()
                    ThreadMessagesViewEffect.ScheduledMessageSendSuccess
                }
            }

            setViewEffect(effect)
        }
    }

    /**
     * Items are sorted by due time, modifiedTs plus retryAfter seconds converted to milliseconds.
     * For example, modifiedTs 5,000 and retryAfter 30 give 35,000. An item is kept only if its
     * numbers, with every "+" removed, equal the thread's numbers once both are sorted. So item
     * ["+2","+1"] matches thread ["1","2"]. The thread's own numbers are not stripped.
     */
    internal fun updateScheduledNotification(campaignList: List<DelayedMessageItemData>) {
        val sortedCampaignList = campaignList
            .asSequence()
            .sortedBy { it.modifiedTs + (it.retryAfter * TO_MILLI_SECOND) }
            .filter { delayedItemData ->
                val numbers = delayedItemData.remoteNumber.map { it.replace("+", "") }
                threadIdentifier.remoteNumbers
                    .sorted() == numbers
                    .sorted()
            }
            .toList()

        setViewState(
            when {
                // After sorting, the first item is the earliest due one and supplies the id, time
                // and numbers. count is the number of matching items. An empty match clears
                // scheduledInfo.
                sortedCampaignList.isNotEmpty() -> {
                    getViewState().copy(
                        scheduledInfo = ScheduledMessagesInfo(
                            id = sortedCampaignList.first().msgId,
                            count = sortedCampaignList.size,
                            time = sortedCampaignList.first().modifiedTs + (sortedCampaignList.first().retryAfter * TO_MILLI_SECOND),
                            remoteNumbers = sortedCampaignList.first().remoteNumber
                        )
                    )
                }
                else -> getViewState().copy(scheduledInfo = null)
            }
        )
    }

    fun viewScheduledMessagesClicked() {
        // Emits the effect only when scheduled info exists, and does nothing otherwise.
        getViewState().scheduledInfo?.apply {
            setViewEffect(
                ThreadMessagesViewEffect.ShowScheduledMessages(this.remoteNumbers)
            )
        }
    }

    fun showNotification(isShow: Boolean) {
        // The notification is shown only when it is requested and there is scheduled info for this
        // thread.
        setViewEffect(
            ThreadMessagesViewEffect.ShowNotification(
                isShow && getViewState().scheduledInfo != null
            )
        )
    }

    companion object {
        private const val LOG_TAG = "ThreadMessagesViewModel: "
        /*value identifies that pin-unpin was requested from thread screen*/
        private const val PIN_UNPIN_THREAD_REQUEST_ID = "pin_unpin_thread_from_thread_request_id"
        /**
         * Multiplier from seconds to milliseconds, used on retryAfter.
         */
        private const val TO_MILLI_SECOND = 1000
    }
}
