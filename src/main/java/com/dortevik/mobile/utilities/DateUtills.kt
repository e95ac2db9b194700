package com.dortevik.mobile.utilities

import java.util.Locale
import java.util.concurrent.TimeUnit

object DateUtills {

    /**
     * Formats a duration as "mm:ss", or "h:mm:ss" from one hour on. Truncates to whole seconds;
     * 65,900 ms gives "01:05". Negative durations count as zero.
     */
    fun getFormattedTime(ms: Long): String {
        val totalSeconds = TimeUnit.MILLISECONDS.toSeconds(ms.coerceAtLeast(0))
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60
        return if (hours > 0) {
            String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(Locale.US, "%02d:%02d", minutes, seconds)
        }
    }
}
