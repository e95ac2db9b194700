package com.dortevik.android.asl.managers.interfaces

import kotlinx.coroutines.flow.Flow

/**
 * The badge counters, each a flow that starts with its current value.
 */
interface ICountersManagerObserver {
    fun getMissedCallsCount(): Flow<Int>
    fun getUnreadVoicemailsCount(): Flow<Int>
    fun getFaxesCount(): Flow<Int>
    fun getChatsCount(): Flow<Long>
    fun getRecordsCount(): Flow<Int>
}
