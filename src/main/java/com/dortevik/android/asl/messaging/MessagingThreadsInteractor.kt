/*
 * Keeps an in-memory list of message threads and republishes it as a flow. It also passes thread
 * and scheduled-message operations to managers looked up from the service locator. Thread requests
 * go out through the messaging manager, and replies come back later as event bus events on the
 * main thread, which replace or extend the cached list; each write to that cache emits the new
 * list on the shared flow. Contact, message and mark events start a fresh fetch, and pin results
 * are relayed to their own flow. clear() must be called when the instance is done, to leave the
 * bus and cancel the main-thread scope.
 */
package com.dortevik.android.asl.messaging

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.events.ContactUpdEvent
import com.dortevik.android.asl.events.MessagesChangedEvent
import com.dortevik.android.asl.events.PinUnpinThreadsResultEvent
import com.dortevik.android.asl.events.ThreadsMarkedEvent
import com.dortevik.android.asl.events.ThreadsNextLoadedEvent
import com.dortevik.android.asl.events.ThreadsReceivedEvent
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.android.asl.managers.interfaces.IMessagingManager
import com.dortevik.android.asl.managers.interfaces.IMessagingSettingsManager
import com.dortevik.android.asl.messaging.delayed.api.models.DelayedMessageItemData
import com.dortevik.android.asl.messaging.delayed.api.models.DelayedMessageState
import com.dortevik.android.asl.messagingboxes.models.MessagingBoxDomainModel
import com.dortevik.android.asl.messagingboxes.models.MessagingBoxesState
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.DidsWithStatus
import com.dortevik.android.asl.models.ThreadContainer
import com.dortevik.android.asl.network.ConnectivityManager
import com.dortevik.android.asl.network.models.ConnectionQuality
import com.dortevik.android.messaging.ThreadIdentifier
import com.dortevik.jcc.types.CLTypes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.coroutines.suspendCoroutine
import kotlin.properties.Delegates

class MessagingThreadsInteractor {
    /**
     * Every emission is launched in this main-thread scope. Once clear() cancels it, new launches
     * no longer run, so the instance cannot emit again.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main)

    /**
     * This shared flow has no replay, so a collector that subscribes after an emission does not
     * see that list.
     */
    private val _threads = MutableSharedFlow<List<ThreadContainer>>()
    val threads: Flow<List<ThreadContainer>> = _threads.asSharedFlow()

    private val _pinUnpinThreadsResult = MutableSharedFlow<PinUnpinThreadsResultEvent>()
    val pinUnpinThreadsResult: Flow<PinUnpinThreadsResultEvent> = _pinUnpinThreadsResult.asSharedFlow()

    /**
     * Every assignment, even of an equal list, launches an emission of the new value. All cache
     * changes must go through this property to reach the threads flow.
     */
    private var threadsCache by Delegates.observable(listOf<ThreadContainer>()) { _, _, new ->
        coroutineScope.launch {
            _threads.emit(new)
        }
    }

    /**
     * Being a StateFlow, it hands new collectors the latest list and drops writes equal to the
     * current value.
     */
    private var _delayedMessagesList = MutableStateFlow<List<DelayedMessageItemData>>(emptyList())
    val delayedMessagesList: Flow<List<DelayedMessageItemData>> = _delayedMessagesList.asSharedFlow()

    val boxesState: Flow<MessagingBoxesState>
        get() = messagingSettingsManager.boxesState

    val boxesUnreadCount: Flow<Map<String, Int>>
        get() = messagingSettingsManager.boxesUnreadCount

    /**
     * Yields true for every connection quality except ABSENT.
     */
    val connectionState: Flow<Boolean>
        get() = connectivityManager.connectivityStateFlow.map { it != ConnectionQuality.ABSENT }

    /**
     * The managers are looked up again on each access, not cached. Each cast throws
     * ClassCastException if the registered manager has a different type.
     */
    private val serviceManager: ServiceManager
        get() = ServiceManager.getInstance()

    private val accountManager: IAccountManager
        get() = serviceManager.getManager("account") as IAccountManager

    private val messagingManager: IMessagingManager
        get() = serviceManager.getManager("messaging_manager") as IMessagingManager

    private val messagingSettingsManager: IMessagingSettingsManager
        get() = serviceManager.getManagerV2("messaging_setting_manager") as IMessagingSettingsManager

    private val connectivityManager: ConnectivityManager
        get() = serviceManager.getManagerV2("connectivityManager") as ConnectivityManager

    private val loggerManager: ILoggerManager
        get() = serviceManager.getManager("logger") as ILoggerManager

    private val currentAccount: AccountModel?
        get() = accountManager.currentAccount

    /**
     * Falls back to NOT_AVAILABLE when there is no current account.
     */
    private val currentDidStatus: DidsWithStatus.DidStatus
        get() = currentAccount?.didStatus ?: DidsWithStatus.DidStatus.NOT_AVAILABLE

    val activeBoxNumber: String?
        get() = currentAccount?.messagingDID

    /**
     * Null when there is no account or it has no messaging DID.
     */
    val activeBox: MessagingBoxDomainModel?
        get() = activeBoxNumber?.let { messagingSettingsManager.getBoxByDid(it) }

    init {
        registerSubscriber()
    }

    /**
     * Only a Result comes back here; the threads themselves arrive later through
     * ThreadsReceivedEvent. On Failure the cache is emptied, so collectors receive an empty list.
     */
    fun getThreads(forceRefresh: Boolean) {
        val result = messagingManager.getThreadsUserRequest(forceRefresh)
        if (result is Result.Failure<*>) {
            clearThreadsCache()
        }
    }

    private fun getThreadsOnEvent(forceRefresh: Boolean) {
        val result = messagingManager.getThreadsOnEvent(forceRefresh)
        if (result is Result.Failure<*>) {
            clearThreadsCache()
        }
    }

    fun getMoreThreads() {
        // The paging cursor is the lastCreatedTs of the last cached thread and the offset is the
        // cache size. For example, 20 cached threads with the last at 5000 request (5000, 20). The
        // page arrives through ThreadsNextLoadedEvent.
        val result = messagingManager.getNextThreads(getLastUpdateTs(threadsCache), threadsCache.size)
        if (result is Result.Failure<*>) {
            clearThreadsCache()
        }
    }

    suspend fun getBoxPreferences(forceRequest: Boolean) : Result<List<MessagingBoxDomainModel>> {
        // Runs on the IO dispatcher so a blocking settings call does not hold the main thread.
        return withContext(Dispatchers.IO) {
            messagingSettingsManager.getBoxPreferences(forceRequest)
        }
    }

    fun setActiveBox(selectedBox: String) {
        messagingManager.setupDIDNumber(selectedBox)
        // Forces a reload so the list reflects the newly selected box.
        getThreadsOnEvent(forceRefresh = true)
    }

    fun deleteThreads(threadsToDelete: List<ThreadIdentifier>) {
        // Removes the threads locally before asking the manager, so collectors see the shorter
        // list straight away.
        threadsCache = threadsCache.filter {
            !threadsToDelete.contains(it.thread.threadIdentifier)
        }

        messagingManager.deleteThreads(threadsToDelete)
    }

    fun markAsRead(threads: List<ThreadIdentifier>) {
        messagingManager.markAsRead(threads)
    }

    suspend fun markAsUnread(threads: ThreadIdentifier) : Result<Any> {
        // Suspends until the helper resumes the continuation. If it never resumes, the caller
        // stays suspended; resuming twice throws IllegalStateException.
        return suspendCoroutine { continuation ->
            MessagingContinuationCalls.markAsUnread(continuation, messagingManager, threads)
        }
    }

    fun pinThreads(threads: List<ThreadIdentifier>, requestId: String) {
        // The outcome comes back later as a PinUnpinThreadsResultEvent and is relayed on
        // pinUnpinThreadsResult.
        messagingManager.pinUnpinThreads(threads, true, requestId)
    }

    fun unpinThreads(threads: List<ThreadIdentifier>, requestId: String) {
        messagingManager.pinUnpinThreads(threads, false, requestId)
    }

    fun logThreadsScreen() {
        // SUCCESS maps to the thread list screen and NOT_SUPPORTED to the not-supported screen.
        // Every other status, including the NOT_AVAILABLE default, maps to the not-available
        // screen.
        val screenId = when (currentDidStatus) {
            DidsWithStatus.DidStatus.SUCCESS -> CLTypes.OomaScreen.OOMA_SCREEN_MSG_THREAD_LIST
            DidsWithStatus.DidStatus.NOT_SUPPORTED -> CLTypes.OomaScreen.OOMA_SCREEN_MSG_MSG_NOT_SUPPORTED
            else -> CLTypes.OomaScreen.OOMA_SCREEN_MSG_MSG_NOT_AVAILABLE
        }
        loggerManager.logCSLEventUIView(screenId)
    }

    fun clear() {
        // Unregistering first stops new events from arriving before the scope that emits them is
        // cancelled.
        unregisterSubscriber()
        coroutineScope.cancel()
    }

    fun checkPinnedThreads(threads: List<ThreadContainer>) {
        val threadIds = mutableListOf<ThreadIdentifier>()
        threads.forEach { threadContainer ->
            val thread = threadContainer.thread
            // A pinned thread with lastCreatedTs 0 is treated as having no loaded message. Such
            // ids are fetched in one batch, and the manager is not called when there are none.
            if (thread.isPinned && thread.lastCreatedTs == 0L) {
                threadIds.add(thread.threadIdentifier)
            }
        }
        if (threadIds.isNotEmpty()) {
            messagingManager.getMessagesForEmptyPinnedThreads(threadIds)
        }
    }

    /**
     * Handlers run on the main thread, the same thread as the scope, so cache writes stay on one
     * thread. A null thread list is treated as empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onThreadsReceivedEvent(event: ThreadsReceivedEvent) {
        threadsCache = event.threads ?: listOf()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onThreadsNextLoadedEvent(event: ThreadsNextLoadedEvent) {
        // Appends the next page to the cache and drops duplicates.
        threadsCache = prepareThreads(threadsCache, event.threads ?: listOf())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onContactUpdEvent(event: ContactUpdEvent) {
        // Contact, message and mark changes refetch without forcing a refresh.
        getThreadsOnEvent(false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessagesChangedEvent(event: MessagesChangedEvent) {
        getThreadsOnEvent(false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onThreadsMarkedEvent(event: ThreadsMarkedEvent) {
        getThreadsOnEvent(false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPinUnpinThreadsResult(pinUnpinResult: PinUnpinThreadsResultEvent) {
        // Launched because emit is a suspend call and this handler is not.
        coroutineScope.launch {
            _pinUnpinThreadsResult.emit(pinUnpinResult)
        }
    }


    private fun clearThreadsCache() {
        threadsCache = listOf()
    }

    /**
     * Concatenates the two lists and keeps the first entry per thread id string, so a cached entry
     * wins over its copy in the new page. For example, cache [A,B] plus page [B',C] gives [A,B,C],
     * with B taken from the cache.
     */
    private fun prepareThreads(currentThreads: List<ThreadContainer>, threadsToAdd: List<ThreadContainer>): List<ThreadContainer> {
        val newThreads = mutableListOf<ThreadContainer>()
        newThreads.addAll(currentThreads)
        newThreads.addAll(threadsToAdd)

        val threadsHashSet = hashSetOf<String>()
        val threads = arrayListOf<ThreadContainer>()
        for (i in newThreads) {
            if (threadsHashSet.add(i.thread.threadIdentifier.id)) {
                threads.add(i)
            }
        }

        return threads
    }

    private fun getLastUpdateTs(threadsList: List<ThreadContainer>?): Long {
        // Returns 0 for a null or empty list.
        return threadsList?.lastOrNull()?.thread?.run { lastCreatedTs } ?: 0L
    }

    private fun registerSubscriber() {
        val eventBus = ServiceManager.getInstance().eventBus
        // The isRegistered check keeps repeated calls from registering twice.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this)
        }
    }

    private fun unregisterSubscriber() {
        val eventBus = ServiceManager.getInstance().eventBus
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this)
        }
    }

    suspend fun delayedSend(remoteNumbers: List<String>,
                            bulkSendText: String,
                            delaySec: Long,
                            mediaIds: List<String>?): Result<Any> {
        // 1) Check the text input
        val nonEmptyBulkSendText = bulkSendText.takeIf { it.isNotEmpty() }
        // 2) Check the media ids input
        val inputMediaIds = mediaIds?.takeIf { it.isNotEmpty() }
        // 3) Process - send the text first, then each media id as a separate scheduled message
        val resultList = ArrayList<Result<*>>()
        // The text goes out as one scheduled message without media. Each media id then goes out as
        // its own message without text, and each call is awaited before the next. Text plus two
        // ids makes three sends.
        nonEmptyBulkSendText?.let {
            val result: Result<Any> = suspendCoroutine { continuation ->
                MessagingContinuationCalls.delayedSend(continuation, messagingManager, remoteNumbers, it, delaySec, null)
            }
            resultList.add(result)
        }
        inputMediaIds?.let {listMediaIds ->
            listMediaIds.forEach {
                val result: Result<Any> = suspendCoroutine { continuation ->
                    MessagingContinuationCalls.delayedSend(continuation, messagingManager, remoteNumbers, null, delaySec, listOf(it))
                }
                resultList.add(result)
            }
        }

        // A single failure turns the whole call into Failure(IncorrectDataError), and sends that
        // already succeeded are not undone here. With empty text and no media ids, nothing is sent
        // and Success is returned.
        val success = resultList.none { it is Result.Failure<*> }
        return if (success) {
            Result.Success(null)
        } else {
            Result.Failure(Error.IncorrectDataError, null)
        }
    }

    suspend fun delaySendNow(msgId: String) : Result<Any> {
        return suspendCoroutine { continuation ->
            MessagingContinuationCalls.sendDelayMessageNow(continuation, messagingManager, msgId)
        }
    }

    suspend fun delayUpdate(msgId: String, delay: Long) : Result<Any> {
        // Only the delay is passed; all other fields are null.
        return suspendCoroutine { continuation ->
            MessagingContinuationCalls.updateDelayedMessage(continuation, messagingManager, msgId, null, null, null, delay, null)
        }
    }

    suspend fun delayDeleteMessages(msgIds: List<String>) : Result<Any> {
        return suspendCoroutine { continuation ->
            MessagingContinuationCalls.cancelDelayedMessagesById(continuation, messagingManager, msgIds)
        }
    }

    suspend fun delayDeleteThread(threadId: ThreadIdentifier) : Result<Any> {
        return suspendCoroutine { continuation ->
            MessagingContinuationCalls.cancelDelayedMessagesByThreadId(continuation, messagingManager, threadId)
        }
    }

    suspend fun getDelayedMessagesList() : Result<List<DelayedMessageItemData>> {
        // Fetches every scheduled message (no thread, cursor 0). On success, the flow keeps only
        // PENDING items, with null data giving an empty list. On failure, the previous list stays.
        // The unfiltered result is returned either way.
        val result: Result<List<DelayedMessageItemData>> = suspendCoroutine { continuation ->
            MessagingContinuationCalls.fetchDelayedMessages(continuation, messagingManager, null, 0L)
        }
        if (result is Result.Success) {
            val delayedMessages = result.data
            _delayedMessagesList.value = delayedMessages?.filter {
                it.state == DelayedMessageState.PENDING.state
            } ?: emptyList()
        }
        return result
    }

    suspend fun getDelayedMessagesList(remoteNumbers: ThreadIdentifier) : Result<List<DelayedMessageItemData>> {
        // Writes into the same flow as the unscoped fetch, so it replaces the shared list with
        // this thread's pending messages only.
        val result: Result<List<DelayedMessageItemData>> = suspendCoroutine { continuation ->
            MessagingContinuationCalls.fetchDelayedMessages(continuation, messagingManager, remoteNumbers, 0L)
        }
        if (result is Result.Success) {
            val delayedMessages = result.data
            _delayedMessagesList.value = delayedMessages?.filter {
                it.state == DelayedMessageState.PENDING.state
            } ?: emptyList()
        }
        return result
    }
}
