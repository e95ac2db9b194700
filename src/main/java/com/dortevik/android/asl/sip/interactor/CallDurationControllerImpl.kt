package com.dortevik.android.asl.sip.interactor

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * Ticks on the main thread. Durations are counted on the elapsed-time clock from the call's start
 * and reported in whole seconds, the first tick right away.
 */
class CallDurationControllerImpl(
    private val onDurationChanged: (callId: String, durationSeconds: Long) -> Unit
) : CallDurationController {

    private val handler = Handler(Looper.getMainLooper())

    /**
     * Elapsed-realtime start of each call, kept while the call exists.
     */
    private val startTimes = mutableMapOf<String, Long>()
    private val tickers = mutableMapOf<String, Runnable>()

    override fun startTimer(callId: String, connectionTime: Long) {
        if (tickers.containsKey(callId)) {
            return
        }
        val start = startTimes.getOrPut(callId) { toElapsedStart(connectionTime) }
        val ticker = object : Runnable {
            override fun run() {
                val elapsed = (SystemClock.elapsedRealtime() - start).coerceAtLeast(0L)
                onDurationChanged(callId, elapsed / MILLIS_IN_SECOND)
                // The next tick lands on the next whole second of the call.
                handler.postDelayed(this, MILLIS_IN_SECOND - elapsed % MILLIS_IN_SECOND)
            }
        }
        tickers[callId] = ticker
        handler.post(ticker)
    }

    override fun stopTimer(callId: String) {
        tickers.remove(callId)?.let { handler.removeCallbacks(it) }
    }

    override fun stopTimersForDisconnectedCalls(callIds: List<String>) {
        (startTimes.keys + tickers.keys).filter { it !in callIds }.forEach { callId ->
            stopTimer(callId)
            startTimes.remove(callId)
        }
    }

    override fun release() {
        tickers.values.forEach { handler.removeCallbacks(it) }
        tickers.clear()
    }

    private fun toElapsedStart(connectionTime: Long): Long =
        if (connectionTime <= 0L) SystemClock.elapsedRealtime() else connectionTime

    private companion object {
        const val MILLIS_IN_SECOND = 1000L
    }
}
