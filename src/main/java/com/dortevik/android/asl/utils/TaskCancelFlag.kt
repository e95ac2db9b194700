package com.dortevik.android.asl.utils

/**
 * Set by whoever started a long task to ask it to stop; the task polls it.
 */
class TaskCancelFlag {
    @Volatile
    var isCancelled: Boolean = false
        private set

    fun cancel() {
        isCancelled = true
    }
}
