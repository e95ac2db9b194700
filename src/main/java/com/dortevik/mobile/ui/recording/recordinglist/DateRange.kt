package com.dortevik.mobile.ui.recording.recordinglist

import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * A day range that filters a list (faxes, call recordings), in local time: from the start of its
 * first day to the end of its last. The empty range filters nothing.
 */
sealed class DateRange(open val start: Long?, open val end: Long?) {

    class EmptyDateRange : DateRange(null, null)

    data class SelectedDateRange(override val start: Long, override val end: Long) : DateRange(start, end)

    /**
     * The range as shown above a filtered list, e.g. "Mar 1, 2024 - Mar 5, 2024", or just the
     * day when it spans one; null for the empty range.
     */
    fun convertToText(): String? {
        val start = start ?: return null
        val end = end ?: return null
        val format = DateFormat.getDateInstance(DateFormat.MEDIUM)
        val startText = format.format(Date(start))
        val endText = format.format(Date(end))
        return if (startText == endText) startText else "$startText - $endText"
    }

    companion object {
        fun isTheSame(first: DateRange, second: DateRange): Boolean =
            first.start == second.start && first.end == second.end

        /**
         * The date picker gives the UTC midnights of the first and last days picked; they become
         * the start of the first and the end of the last local day. A missing end means a single
         * day; a missing start gives the empty range.
         */
        fun fromPickerValues(start: Long?, end: Long?): DateRange {
            if (start == null) {
                return EmptyDateRange()
            }
            return SelectedDateRange(
                localDayBoundary(start, endOfDay = false),
                localDayBoundary(end ?: start, endOfDay = true)
            )
        }

        private fun localDayBoundary(utcMidnight: Long, endOfDay: Boolean): Long {
            val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { timeInMillis = utcMidnight }
            return Calendar.getInstance().apply {
                clear()
                set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH))
                if (endOfDay) {
                    add(Calendar.DAY_OF_MONTH, 1)
                    add(Calendar.MILLISECOND, -1)
                }
            }.timeInMillis
        }
    }
}
