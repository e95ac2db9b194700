package com.dortevik.mobile.v2.recent.viewmodel.mapper

import android.content.Context
import com.dortevik.mobile.utilities.DateUtills
import com.dortevik.mobile.utilities.RelativeDateTimeUtils
import java.util.Date
import javax.inject.Inject

/**
 * Texts for the call rows of the details screen.
 */
class DateMapper @Inject constructor(private val context: Context) {

    /**
     * The day of the call: "Today", "Yesterday" or the date.
     */
    fun getWhenDate(callStartMillis: Long): String =
        RelativeDateTimeUtils.formatDateTime(context, callStartMillis, RelativeDateTimeUtils.DateTimeFormat.DATE_ONLY)

    /**
     * The time of day the call started.
     */
    fun getCallStart(callStartDate: Date): String =
        RelativeDateTimeUtils.formatDateTime(context, callStartDate.time, RelativeDateTimeUtils.DateTimeFormat.TIME_ONLY)

    /**
     * The call length, "mm:ss" or "h:mm:ss".
     */
    fun getStrDuration(durationSeconds: Long): String = DateUtills.getFormattedTime(durationSeconds * 1000)
}
