package com.dortevik.mobile.utilities

import com.dortevik.android.asl.utils.UnixTimeUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Start of the day [months] months before today, in epoch milliseconds, local time.
 */
fun UnixTimeUtils.monthsAgo(months: Int): Long =
    Calendar.getInstance().apply {
        add(Calendar.MONTH, -months)
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis

/**
 * The last millisecond of today, local time.
 */
fun UnixTimeUtils.getMaxTimeOfToday(): Long =
    Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 23)
        set(Calendar.MINUTE, 59)
        set(Calendar.SECOND, 59)
        set(Calendar.MILLISECOND, 999)
    }.timeInMillis

/**
 * Formats epoch milliseconds with a SimpleDateFormat [pattern], in local time when [isLocalTime],
 * else in UTC.
 */
fun UnixTimeUtils.formatTimestamp(timestampMillis: Long, pattern: String, isLocalTime: Boolean): String {
    val format = SimpleDateFormat(pattern, Locale.getDefault())
    if (!isLocalTime) {
        format.timeZone = TimeZone.getTimeZone("UTC")
    }
    return format.format(Date(timestampMillis))
}
