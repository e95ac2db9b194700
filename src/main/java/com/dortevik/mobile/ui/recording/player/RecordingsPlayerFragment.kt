/*
 * Formats durations as minutes and seconds, and formats a recording's start time for the player.
 */
package com.dortevik.mobile.ui.recording.player

import com.dortevik.android.asl.recordings.domainmodels.RecordingWithContactDomainModel
import com.dortevik.android.asl.utils.UnixTimeUtils
import com.dortevik.mobile.utilities.formatTimestamp
import java.util.Locale

private const val TIME_ZERO = "00:00"
private const val TIME_FORMAT = "%02d:%02d"

/**
 * Minutes are not wrapped into hours and leftover milliseconds are dropped: 125999 ms gives
 * "02:05", and 3725000 ms gives "62:05".
 */
internal fun getFormattedTime(msecs: Int): String {
    if (msecs == 0) return TIME_ZERO

    val seconds = msecs / 1000
    val m = seconds / 60
    val s = seconds % 60
    return String.format(Locale.US, TIME_FORMAT, m, s)
}

fun RecordingWithContactDomainModel.getPlayerFormattedData(): String {
    return UnixTimeUtils.formatTimestamp(
        this.startTimeMs,
        "K:mm a • dd MMM",
        true
    )
}
