/*
 * Keeps one state flow per badge counter. The emitter methods write the newest value, clamped to
 * zero or more, and the observer getters hand out read-only views of those same flows, so a
 * collector sees the current count at once and then each change; onCleared puts every counter back
 * to zero.
 */
package com.dortevik.android.asl.managers

import com.dortevik.android.asl.managers.interfaces.ICountersManagerEmitter
import com.dortevik.android.asl.managers.interfaces.ICountersManagerObserver
import com.dortevik.android.asl.managers.interfaces.IManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds the badge counters (missed calls, new voicemails, unread faxes and chats, new records):
 * producers report the latest value, screens collect it.
 */
class CountersManager : IManager, ICountersManagerEmitter, ICountersManagerObserver {

    /**
     * Each flow starts at zero, so a screen that collects before any report shows an empty badge.
     */
    private val missedCallsFlow = MutableStateFlow(0)
    private val unreadVoicemailsFlow = MutableStateFlow(0)
    private val faxesFlow = MutableStateFlow(0)
    private val chatsFlow = MutableStateFlow(0L)
    private val recordsFlow = MutableStateFlow(0)

    override fun missedCalls(count: Int) {
        // A negative report such as -3 is stored as 0, and writing the value already held emits
        // nothing new to collectors.
        missedCallsFlow.value = count.coerceAtLeast(0)
    }

    override fun newVoicemails(count: Int) {
        unreadVoicemailsFlow.value = count.coerceAtLeast(0)
    }

    override fun unreadFaxes(count: Int) {
        faxesFlow.value = count.coerceAtLeast(0)
    }

    override fun unreadChats(count: Long) {
        chatsFlow.value = count.coerceAtLeast(0L)
    }

    override fun newRecords(count: Int) {
        recordsFlow.value = count.coerceAtLeast(0)
    }

    /**
     * asStateFlow gives a view that collectors can't write to, so only the emitter methods change
     * a count.
     */
    override fun getMissedCallsCount(): Flow<Int> = missedCallsFlow.asStateFlow()

    override fun getUnreadVoicemailsCount(): Flow<Int> = unreadVoicemailsFlow.asStateFlow()

    override fun getFaxesCount(): Flow<Int> = faxesFlow.asStateFlow()

    override fun getChatsCount(): Flow<Long> = chatsFlow.asStateFlow()

    override fun getRecordsCount(): Flow<Int> = recordsFlow.asStateFlow()

    /**
     * Counters belong to the logged-in user, so a logout clears them.
     */
    override fun onCleared() {
        missedCallsFlow.value = 0
        unreadVoicemailsFlow.value = 0
        faxesFlow.value = 0
        chatsFlow.value = 0L
        recordsFlow.value = 0
    }
}
