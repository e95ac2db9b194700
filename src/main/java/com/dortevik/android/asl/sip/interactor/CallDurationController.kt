package com.dortevik.android.asl.sip.interactor

/**
 * Ticks the connected time of calls once a second.
 */
interface CallDurationController {

    /**
     * Starts ticking for the call unless it already ticks. connectionTime is the time the call
     * connected on the elapsed-realtime clock; 0 when unknown, in which case the first start counts.
     */
    fun startTimer(callId: String, connectionTime: Long)

    /**
     * Stops ticking; the call keeps its start time, so a later start continues the count.
     */
    fun stopTimer(callId: String)

    /**
     * Forgets every call not in callIds.
     */
    fun stopTimersForDisconnectedCalls(callIds: List<String>)

    /**
     * Stops all ticking.
     */
    fun release()
}
