package com.dortevik.mobile.ui.views.stopview

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dortevik.mobile.utilities.DateUtills

/**
 * Counts the length of an on-demand call recording and publishes it as text ("01:05") once a
 * second, for the stop-recording button and the call actions sheet.
 */
class CallRecordingController {

    private val handler = Handler(Looper.getMainLooper())
    private val _timerText = MutableLiveData("")
    val timerText: LiveData<String>
        get() = _timerText

    /**
     * Uptime at which the recording started, or null while no timer runs.
     */
    private var startUptime: Long? = null

    private val tick = object : Runnable {
        override fun run() {
            val start = startUptime ?: return
            _timerText.value = DateUtills.getFormattedTime(SystemClock.elapsedRealtime() - start)
            handler.postDelayed(this, TICK_MILLIS)
        }
    }

    /**
     * Starts counting from [offsetMillis], the time the recording has already been running. A
     * running timer restarts from the new offset. Must run on the main thread.
     */
    fun startTimer(offsetMillis: Long) {
        handler.removeCallbacks(tick)
        startUptime = SystemClock.elapsedRealtime() - offsetMillis.coerceAtLeast(0)
        tick.run()
    }

    /**
     * Stops counting and clears the text. Must run on the main thread.
     */
    fun stopTimer() {
        handler.removeCallbacks(tick)
        startUptime = null
        _timerText.value = ""
    }

    private companion object {
        const val TICK_MILLIS = 1000L
    }
}
