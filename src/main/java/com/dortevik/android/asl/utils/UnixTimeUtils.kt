package com.dortevik.android.asl.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Date helpers over Unix milliseconds.
 */
object UnixTimeUtils {

    /**
     * The same moment of the day the given number of months ago.
     */
    @JvmStatic
    fun monthsAgo(months: Long): Long = Calendar.getInstance().apply {
        add(Calendar.MONTH, -months.toInt())
    }.timeInMillis

    /**
     * The last millisecond of today in the device's time zone.
     */
    @JvmStatic
    fun getMaxTimeOfToday(): Long = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 23)
        set(Calendar.MINUTE, 59)
        set(Calendar.SECOND, 59)
        set(Calendar.MILLISECOND, 999)
    }.timeInMillis

    /**
     * Formats the moment with the pattern in the device's locale, in the device's time zone, or in
     * UTC when useLocalTimeZone is false.
     */
    @JvmStatic
    @JvmOverloads
    fun formatTimestamp(timestampMs: Long, pattern: String, useLocalTimeZone: Boolean = true): String {
        val format = SimpleDateFormat(pattern, Locale.getDefault())
        format.timeZone = if (useLocalTimeZone) TimeZone.getDefault() else TimeZone.getTimeZone("UTC")
        return format.format(Date(timestampMs))
    }
}
