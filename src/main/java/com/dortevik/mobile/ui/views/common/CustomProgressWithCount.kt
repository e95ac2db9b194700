package com.dortevik.mobile.ui.views.common

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.material.progressindicator.CircularProgressIndicator

/**
 * A countdown shown in an undo snackbar (CustomSnackbar): a ring that empties and the seconds
 * left in its middle. When the countdown runs out, the finish listener runs; a cancelled
 * countdown never calls it.
 */
class CustomProgressWithCount @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val progressIndicator = CircularProgressIndicator(context).apply {
        max = TIMER_DURATION_MILLIS.toInt()
        isIndeterminate = false
    }
    private val countView = TextView(context).apply {
        gravity = Gravity.CENTER
    }

    private var timer: CountDownTimer? = null
    private var finishListener: (() -> Unit)? = null

    init {
        addView(progressIndicator, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(countView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        showRemaining(TIMER_DURATION_MILLIS)
    }

    /**
     * How long the countdown runs, in milliseconds.
     */
    fun getTimeTimer(): Long = TIMER_DURATION_MILLIS

    fun setFinishListener(listener: () -> Unit) {
        finishListener = listener
    }

    /**
     * Starts the countdown from the full time, replacing one that is running.
     */
    fun startTimer() {
        cancelTimer()
        showRemaining(TIMER_DURATION_MILLIS)
        timer = object : CountDownTimer(TIMER_DURATION_MILLIS, TICK_MILLIS) {
            override fun onTick(millisUntilFinished: Long) {
                showRemaining(millisUntilFinished)
            }

            override fun onFinish() {
                showRemaining(0)
                timer = null
                finishListener?.invoke()
            }
        }.start()
    }

    fun cancelTimer() {
        timer?.cancel()
        timer = null
    }

    private fun showRemaining(millisLeft: Long) {
        progressIndicator.progress = millisLeft.toInt()
        // Rounded up, so the ring shows 5 for the whole first second and 1 for the last one.
        countView.text = ((millisLeft + MILLIS_IN_SECOND - 1) / MILLIS_IN_SECOND).toString()
    }

    private companion object {
        const val TIMER_DURATION_MILLIS = 5_000L
        const val TICK_MILLIS = 100L
        const val MILLIS_IN_SECOND = 1_000L
    }
}
