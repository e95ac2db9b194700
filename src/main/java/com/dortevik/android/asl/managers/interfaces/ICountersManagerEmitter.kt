package com.dortevik.android.asl.managers.interfaces

/**
 * Reports the current values of the badge counters.
 */
interface ICountersManagerEmitter {
    fun missedCalls(count: Int)
    fun newVoicemails(count: Int)
    fun unreadFaxes(count: Int)
    fun unreadChats(count: Long)
    fun newRecords(count: Int)
}
