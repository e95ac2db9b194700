package com.dortevik.android.asl.managers

import com.dortevik.android.asl.utils.Copyable
import java.util.Timer
import java.util.TimerTask
import kotlin.concurrent.schedule

/**
 * Collects items that arrive in bursts and hands them over together: the listener gets every
 * distinct item received within the timeout after the first one, once, on a timer thread.
 * Items are copied when accumulated, so later changes to them are not seen.
 */
class PushAccumulator<T : Copyable<T>>(
    private val timeoutMs: Long,
    private val listener: AccumulatorListener<T>
) {

    interface AccumulatorListener<T> {
        fun onAccumulate(pushes: MutableSet<T>)
    }

    private val timer = Timer("PushAccumulator", true)
    private val items = LinkedHashSet<T>()
    private var pendingTask: TimerTask? = null

    @Synchronized
    fun accumulate(item: T) {
        items.add(item.copy())
        if (pendingTask == null) {
            pendingTask = timer.schedule(timeoutMs) { flush() }
        }
    }

    /**
     * Drops the items collected so far without handing them over.
     */
    @Synchronized
    fun clear() {
        pendingTask?.cancel()
        pendingTask = null
        items.clear()
    }

    private fun flush() {
        val batch: MutableSet<T>
        synchronized(this) {
            pendingTask = null
            if (items.isEmpty()) {
                return
            }
            batch = LinkedHashSet(items)
            items.clear()
        }
        listener.onAccumulate(batch)
    }
}
