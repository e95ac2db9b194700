package com.dortevik.mobile.ui.messaging.v2.threads.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dortevik.android.asl.appstate.featuretoggles.Feature
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.events.PinUnpinThreadsResultEvent
import com.dortevik.android.asl.messaging.MarkThreadAsUnreadError
import com.dortevik.android.asl.messaging.MessagingThreadsInteractor
import com.dortevik.android.asl.messagingboxes.models.MessagingBoxDomainModel
import com.dortevik.android.asl.models.ContactModel
import com.dortevik.android.asl.models.DidsWithStatus
import com.dortevik.android.asl.models.ThreadContainer
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.mobile.ui.messaging.v2.PinOptionState
import com.dortevik.mobile.viewmodelutils.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The messaging thread list: the threads of the active box, their selection for bulk actions,
 * the delete that waits for the undo snackbar, and the box picker in the toolbar.
 */
class ThreadsViewModel : BaseViewModel<ThreadsViewState>() {

    private val interactor = MessagingThreadsInteractor()

    private val boxesStateLiveData = MutableLiveData<BoxesState>()
    val boxesState: LiveData<BoxesState> = boxesStateLiveData

    /**
     * The threads that the list shows: those of [allThreads] that match [searchQuery].
     */
    private var threads: List<ThreadContainer> = emptyList()
    private var allThreads: List<ThreadContainer> = emptyList()
    private var searchQuery = ""
    private var selectedThreads: List<ThreadContainer> = emptyList()

    /**
     * Threads whose deletion waits for the undo snackbar to time out.
     */
    private var threadsToDelete: List<ThreadContainer> = emptyList()

    private var didStatus: DidsWithStatus.DidStatus = DidsWithStatus.DidStatus.NOT_INITIALIZED
    private var boxes: List<MessagingBoxDomainModel>? = null
    private var boxesUnreadCounts: Map<String, Int> = emptyMap()

    /**
     * False while the search field is open; the box picker is hidden then.
     */
    private var isBoxesAvailable = true

    init {
        viewState = ThreadsViewState.initialState()

        viewModelScope.launch {
            interactor.threads.collect { onThreadsUpdated(it) }
        }
        viewModelScope.launch {
            interactor.pinUnpinThreadsResult.collect { onPinUnpinResult(it) }
        }
        viewModelScope.launch {
            interactor.boxesState.collect {
                didStatus = it.didStatus
                boxes = it.boxes
                updateReasonDescription()
                updateBoxesState()
            }
        }
        viewModelScope.launch {
            interactor.boxesUnreadCount.collect {
                boxesUnreadCounts = it
                updateBoxesState()
            }
        }
        viewModelScope.launch {
            interactor.connectionState.collect { isConnected ->
                viewState = viewState.copy(isOffline = !isConnected)
            }
        }
        viewModelScope.launch {
            interactor.delayedMessagesList.collect {
                viewState = viewState.copy(countScheduleMsgs = it.size)
            }
        }

        refresh()
    }

    override fun onCleared() {
        interactor.clear()
        super.onCleared()
    }

    fun logThreadsScreen() {
        interactor.logThreadsScreen()
    }

    /**
     * Reloads the threads from the server and, when enabled, the scheduled messages count.
     */
    fun refresh() {
        viewState = viewState.copy(refreshingState = ThreadsViewState.RefreshState(true, true))
        interactor.getThreads(forceRefresh = true)
        if (Feature.SCHEDULED_MESSAGES.isEnabled) {
            viewModelScope.launch {
                withContext(Dispatchers.IO) { interactor.getDelayedMessagesList() }
            }
        }
    }

    fun loadMore() {
        if (viewState.loadingMore || threads.isEmpty()) return
        viewState = viewState.copy(loadingMore = true)
        interactor.getMoreThreads()
    }

    /**
     * Reads the messaging boxes again; a failure shows the connection error.
     */
    fun requestBoxes() {
        viewModelScope.launch {
            val result = interactor.getBoxPreferences(true)
            if (result is Result.Failure) {
                setViewEffect(ThreadsViewEffect.ConnectionErrorViewEffect)
            } else {
                refresh()
            }
        }
    }

    /**
     * A tap opens the thread, or while threads are selected checks or unchecks it.
     */
    fun threadSelected(position: Int) {
        val thread = threads.getOrNull(position) ?: return
        if (selectedThreads.isNotEmpty()) {
            toggleSelection(thread)
        } else {
            setViewEffect(ThreadsViewEffect.NavigateToThreadViewEffect(thread))
        }
    }

    /**
     * A long press starts the selection with the pressed thread; later long presses toggle.
     */
    fun startThreadsSelection(position: Int) {
        val thread = threads.getOrNull(position) ?: return
        if (!viewState.isEnabledSwipeAndActionMenu) return
        toggleSelection(thread)
    }

    fun finishSelectionMode() {
        if (selectedThreads.isEmpty()) return
        selectedThreads = emptyList()
        updateSelection()
    }

    /**
     * A right swipe marks an unread thread read, and a read one unread when that is enabled.
     */
    fun onSwipingRight(threadContainer: ThreadContainer) {
        val thread = threadContainer.thread
        if (thread.unreadCount > 0 || thread.isMarkedUnread) {
            interactor.markAsRead(listOf(thread.threadIdentifier))
        } else if (Feature.MESSAGING_MARK_THREAD_AS_UNREAD.isEnabled) {
            markAsUnread(threadContainer)
        }
    }

    fun onPinUnpinClicked() {
        val ids = selectedThreads.map { it.thread.threadIdentifier }
        when (PinOptionState.from(selectedThreads)) {
            PinOptionState.PIN -> interactor.pinThreads(ids, PIN_UNPIN_THREADS_REQUEST_ID)
            PinOptionState.UNPIN -> interactor.unpinThreads(ids, PIN_UNPIN_THREADS_REQUEST_ID)
            PinOptionState.NONE -> return
        }
        finishSelectionMode()
    }

    fun markAsReadSelectedThreads() {
        interactor.markAsRead(selectedThreads.map { it.thread.threadIdentifier })
        finishSelectionMode()
    }

    /**
     * Only one thread can be marked unread at a time.
     */
    fun markAsUnreadSelectedThreads() {
        val thread = selectedThreads.singleOrNull()
        finishSelectionMode()
        thread?.let { markAsUnread(it) }
    }

    /**
     * Keeps the selected threads for [deleteSelectedThreads] and locks swipes and the action menu
     * while the undo snackbar is shown.
     */
    fun prepareForDelete() {
        threadsToDelete = selectedThreads.toList()
        viewState = viewState.copy(isEnabledSwipeAndActionMenu = false)
    }

    fun undoDelete() {
        threadsToDelete = emptyList()
        viewState = viewState.copy(isEnabledSwipeAndActionMenu = true)
    }

    fun deleteSelectedThreads() {
        deleteThreads(threadsToDelete)
    }

    /**
     * Deletes the thread with these participants, after a swipe or from the thread screen.
     */
    fun threadDeleted(contactsMap: Map<String, ContactModel>) {
        val numbers = contactsMap.keys
        val thread = threads.firstOrNull { it.contacts?.keys == numbers }
            ?: threads.firstOrNull { it.thread.threadIdentifier.remoteNumbers.toSet() == numbers }
        deleteThreads(listOfNotNull(thread))
    }

    fun fabClicked() {
        finishSelectionMode()
        setViewEffect(ThreadsViewEffect.NewConversationViewEffect)
    }

    fun scheduleMessagesBtnClicked() {
        setViewEffect(ThreadsViewEffect.GoToScheduledMessages)
    }

    /**
     * The box picker is hidden while the search field is open.
     */
    fun changeBoxesAvailability(isAvailable: Boolean) {
        isBoxesAvailable = isAvailable
        if (!isAvailable) {
            setViewEffect(ThreadsViewEffect.DismissBoxesPopupViewEffect)
        }
        updateBoxesState()
    }

    /**
     * Shows the threads whose name or number holds [query]; an empty query shows them all.
     */
    fun search(query: String) {
        searchQuery = query.trim()
        threads = allThreads.filter { it.matches(searchQuery) }
        viewState = viewState.copy(threads = threads, noContent = threads.isEmpty())
    }

    /**
     * A name matches case aside; a number matches on its digits, so "(617) 555-7201" finds 16175557201.
     */
    private fun ThreadContainer.matches(query: String): Boolean {
        val digits = query.filter { it.isDigit() }
        return query.isEmpty() || displayName.orEmpty().contains(query, ignoreCase = true) ||
            contacts.orEmpty().any { (number, contact) ->
                contact?.name.orEmpty().contains(query, ignoreCase = true) ||
                    (digits.isNotEmpty() && number.filter { it.isDigit() }.contains(digits))
            }
    }

    /**
     * Opens or closes the box picker; it exists only with two or more boxes.
     */
    fun changeBoxesPopupState() {
        if (boxesStateLiveData.value is BoxesState.Boxes && isBoxesAvailable) {
            setViewEffect(ThreadsViewEffect.ChangeBoxesPopupViewEffect)
        }
    }

    fun selectBox(box: MessagingBoxDomainModel) {
        setViewEffect(ThreadsViewEffect.DismissBoxesPopupViewEffect)
        finishSelectionMode()
        if (box.number != interactor.activeBoxNumber) {
            viewState = viewState.copy(refreshingState = ThreadsViewState.RefreshState(true, true))
            interactor.setActiveBox(box.number)
            updateBoxesState()
        }
    }

    private fun markAsUnread(threadContainer: ThreadContainer) {
        viewModelScope.launch {
            val result = interactor.markAsUnread(threadContainer.thread.threadIdentifier)
            if (result is Result.Failure) {
                val effect = if (result.error is MarkThreadAsUnreadError.CannotMarkAsUnread) {
                    ThreadsViewEffect.ShowCannotMarkThreadAsUnreadEffect
                } else {
                    ThreadsViewEffect.ConnectionErrorViewEffect
                }
                setViewEffect(effect)
            }
        }
    }

    private fun deleteThreads(toDelete: List<ThreadContainer>) {
        threadsToDelete = emptyList()
        viewState = viewState.copy(isEnabledSwipeAndActionMenu = true)
        if (toDelete.isNotEmpty()) {
            interactor.deleteThreads(toDelete.map { it.thread.threadIdentifier })
        }
    }

    private fun toggleSelection(thread: ThreadContainer) {
        val id = thread.thread.threadIdentifier.id
        selectedThreads = if (selectedThreads.any { it.thread.threadIdentifier.id == id }) {
            selectedThreads.filterNot { it.thread.threadIdentifier.id == id }
        } else {
            selectedThreads + thread
        }
        updateSelection()
    }

    private fun updateSelection() {
        viewState = viewState.copy(
            selectedThreads = selectedThreads,
            pinState = if (selectedThreads.isEmpty()) PinOptionState.NONE else PinOptionState.from(selectedThreads)
        )
    }

    private fun onThreadsUpdated(newThreads: List<ThreadContainer>) {
        allThreads = newThreads
        threads = newThreads.filter { it.matches(searchQuery) }
        // Selected threads are kept by id, so a refreshed copy stays selected and a deleted one
        // drops out.
        val ids = newThreads.associateBy { it.thread.threadIdentifier.id }
        selectedThreads = selectedThreads.mapNotNull { ids[it.thread.threadIdentifier.id] }
        interactor.checkPinnedThreads(newThreads)
        viewState = viewState.copy(
            threads = threads,
            noContent = threads.isEmpty(),
            loadingMore = false,
            refreshingState = ThreadsViewState.RefreshState(!viewState.reasonDescriptionState.isVisible, false),
            selectedThreads = selectedThreads,
            pinState = if (selectedThreads.isEmpty()) PinOptionState.NONE else PinOptionState.from(selectedThreads)
        )
    }

    private fun onPinUnpinResult(result: PinUnpinThreadsResultEvent) {
        // Results of pin requests made elsewhere, such as the thread screen, are not shown here.
        if (result.requestId != PIN_UNPIN_THREADS_REQUEST_ID) return
        when (result) {
            is PinUnpinThreadsResultEvent.MaximumLimitReachedError ->
                setViewEffect(ThreadsViewEffect.ShowMaximumPinnedThreadsLimitReachedViewEffect)
            is PinUnpinThreadsResultEvent.SuccessfullyPinUnpin -> {
                setViewEffect(
                    if (result.pinned) ThreadsViewEffect.ThreadPinnedViewEffect
                    else ThreadsViewEffect.ThreadUnpinnedViewEffect
                )
                // The list is read again from the store, which now holds the pin.
                interactor.getThreads(forceRefresh = false)
            }
        }
    }

    /**
     * Without a working messaging number the list is replaced by the reason: not supported for
     * the account, or not available at the moment (with a retry button).
     */
    private fun updateReasonDescription() {
        val reason = when (didStatus) {
            DidsWithStatus.DidStatus.SUCCESS -> ThreadsViewState.ReasonDescriptionState(false, null)
            DidsWithStatus.DidStatus.NOT_SUPPORTED -> ThreadsViewState.ReasonDescriptionState(
                true, ThreadsViewState.ReasonDescriptionState.ReasonType.NOT_SUPPORTED
            )
            DidsWithStatus.DidStatus.NOT_AVAILABLE -> ThreadsViewState.ReasonDescriptionState(
                true, ThreadsViewState.ReasonDescriptionState.ReasonType.NOT_AVAILABLE
            )
            // No lookup yet: nothing is known, so nothing is shown.
            DidsWithStatus.DidStatus.NOT_INITIALIZED -> viewState.reasonDescriptionState
        }
        viewState = viewState.copy(
            reasonDescriptionState = reason,
            refreshingState = ThreadsViewState.RefreshState(!reason.isVisible, viewState.refreshingState.isRefreshing)
        )
        ASLog.d("${LOG_TAG} messaging status $didStatus")
    }

    private fun updateBoxesState() {
        val state = BoxesState.from(boxes, interactor.activeBox, boxesUnreadCounts)
        // The picker is shown only while messaging works and the search field is closed.
        val isVisible = isBoxesAvailable && didStatus == DidsWithStatus.DidStatus.SUCCESS
        boxesStateLiveData.value = when (state) {
            is BoxesState.Boxes -> state.copy(isVisible = isVisible)
            is BoxesState.SingleBox -> state.copy(isVisible = isVisible)
            BoxesState.Unsupported -> state
        }
    }

    private companion object {
        const val LOG_TAG = "ThreadsViewModel:"

        /**
         * Marks pin requests made from the thread list.
         */
        const val PIN_UNPIN_THREADS_REQUEST_ID = "pin_unpin_threads_from_threads_list_request_id"
    }
}
