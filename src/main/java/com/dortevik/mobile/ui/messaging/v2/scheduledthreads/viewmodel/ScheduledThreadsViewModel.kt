/*
 * Drives a list of scheduled (delayed) message threads. The init block subscribes to the
 * interactor's delayed-message flow, reduces each emission to one entry per recipient set, looks
 * up contacts on the IO dispatcher and writes the result into the view state before starting a
 * fetch. refresh and deleteThread set isRefreshing, call the interactor on IO and emit an Error
 * effect on failure. A successful delete starts another fetch, and only the flow collector writes
 * the list data.
 */
package com.dortevik.mobile.ui.messaging.v2.scheduledthreads.viewmodel

import androidx.lifecycle.viewModelScope
import com.dortevik.android.asl.contacts.toContactModel
import com.dortevik.android.asl.contacts.factory.ContactsFinderFactory
import com.dortevik.android.asl.contacts.factory.FinderType
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.messaging.MessagingThreadsInteractor
import com.dortevik.android.asl.messaging.delayed.api.models.DelayedMessageItemData
import com.dortevik.android.asl.models.ContactModel
import com.dortevik.android.asl.utils.KazooUtils
import com.dortevik.android.messaging.MessageMedia
import com.dortevik.android.messaging.ThreadIdentifier
import com.dortevik.mobile.ui.messaging.v2.scheduledthreads.view.CampaignItemDataVO
import com.dortevik.mobile.ui.messaging.v2.scheduledthreads.view.ScheduleMessagingViewState
import com.dortevik.mobile.viewmodelutils.BaseViewModel
import com.dortevik.mobile.viewmodelutils.Effect
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ScheduledThreadsViewModel : BaseViewModel<ScheduleMessagingViewState>() {

    internal sealed class ScheduledThreadsViewEffect: Effect {
        object Error : ScheduledThreadsViewEffect()
    }

    /**
     * Shared by the flow collector, fetches and deletes, so every call goes through this one
     * instance.
     */
    internal val messagingInteractor = MessagingThreadsInteractor()

    init {
        viewState = ScheduleMessagingViewState(
            false,
            emptyList()
        )
        // Runs for the lifetime of viewModelScope; each emission replaces the whole data list and
        // clears isRefreshing, even while a fetch is still running.
        viewModelScope.launch {
            messagingInteractor.delayedMessagesList.collect {
                val list: List<DelayedMessageItemData> = createShortList(it)
                // createContactMap makes a blocking lookup for each number, so the mapping runs on
                // IO rather than on the main thread.
                val data = withContext(Dispatchers.IO) {
                    list.map { dataItem ->
                        CampaignItemDataVO(
                            dataItem.msgId,
                            dataItem.localNumber,
                            dataItem.remoteNumber,
                            "",
                            dataItem.modifiedTs,
                            KazooUtils.gregorianTimestampToUnix(dataItem.modifiedTs),
                            dataItem.text,
                            dataItem.retryAfter,
                            dataItem.state,
                            createContactMap(dataItem.remoteNumber),
                            dataItem.mediaData?.map { mediaItem ->
                                MessageMedia(
                                    mediaItem.mediaId,
                                    null,
                                    null
                                )
                            }
                        )
                    }
                }
                // Copies whatever viewState holds after the suspension, so only isRefreshing and
                // data change.
                viewState = viewState.copy(
                    isRefreshing = false,
                    data = data
                )
            }
        }
        refresh()
    }

    internal fun refresh(){
        getScheduledMessages()
    }

    private fun getScheduledMessages(){
        viewState = viewState.copy(isRefreshing = true)
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                messagingInteractor.getDelayedMessagesList()
            }

            if (result is Result.Failure) {
                setViewEffect(ScheduledThreadsViewEffect.Error)
            }
            // Cleared on success and failure alike.
            viewState = viewState.copy(isRefreshing = false)
        }
    }

    /**
     * Uses a new finder on each call; a repeated number overwrites its own key, and an empty list
     * gives an empty map.
     */
    internal fun createContactMap(remoteNumbers: List<String>): HashMap<String, ContactModel>{
        val contactsFinder = ContactsFinderFactory.create(FinderType.MESSAGES)
        val contactMap: HashMap<String, ContactModel> = hashMapOf()
        remoteNumbers.forEach { number ->
            val contact = contactsFinder.findBlocking(number, null)
            contactMap[number] = contact.toContactModel()
        }
        return contactMap
    }


    internal fun createShortList(data: List<DelayedMessageItemData>): List<DelayedMessageItemData> {
        val uniqueList: ArrayList<DelayedMessageItemData> = arrayListOf()
        if (data.isNotEmpty()) {
            // Orders by modifiedTs plus retryAfter times 1000, e.g. modifiedTs 5000 with
            // retryAfter 2 gives 7000, which sorts before 6500 with retryAfter 1 at 7500.
            val sortedList = data.sortedBy { it.modifiedTs + it.retryAfter * 1000 }
            uniqueList.add(sortedList[0])
            // The first item is seen again here but already matches itself, so it is skipped;
            // because the list is sorted, the earliest item of each recipient group is kept.
            sortedList.forEach { item ->
                val filteredObjects: List<DelayedMessageItemData> = uniqueList.filter { it.remoteNumber.sorted() == item.remoteNumber.sorted()}

                if (filteredObjects.isEmpty()) {
                    uniqueList.add(item)
                }
            }
        }
        return uniqueList
    }

    internal fun deleteThread(thread: CampaignItemDataVO) {
        viewState = viewState.copy(isRefreshing = true)

        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                messagingInteractor.delayDeleteThread(ThreadIdentifier(thread.remoteNumber))
            }

            // On success, getScheduledMessages sets isRefreshing to true again and keeps the
            // indicator on until that fetch ends.
            when (result) {
                is Result.Failure -> setViewEffect(ScheduledThreadsViewEffect.Error)
                is Result.Success -> getScheduledMessages()
            }
            // Clears the flag for every non-success result, including failure.
            if (result !is Result.Success) viewState = viewState.copy(isRefreshing = false)
        }
    }
}
