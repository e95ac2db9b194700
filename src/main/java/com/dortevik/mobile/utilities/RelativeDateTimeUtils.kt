/*
 * Renders an epoch-millisecond timestamp as relative text in the system default time zone. The
 * date part is the Today or Yesterday string, a day and month within the current year, or day,
 * month and year otherwise. A 12-hour time is added depending on the DateTimeFormat.
 * formatDateTime builds the date part first, then appends the time, joining the two with a comma.
 */
package com.dortevik.mobile.utilities

import android.content.Context
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ILocalizationManager
import com.dortevik.mobile.R
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

object RelativeDateTimeUtils {

    private const val DATE = "d MMM"

    /**
     * These initializers read the locale getter once, when the object is initialized, so the
     * formatters keep that locale.
     */
    private val dateFormat: DateTimeFormatter = DateTimeFormatter.ofPattern(DATE, locale)
    private val fullDateFormat: DateTimeFormatter = DateTimeFormatter.ofPattern("d MMM yyyy", locale)
    private val timeFormat: DateTimeFormatter = DateTimeFormatter.ofPattern("h:mm a", locale)

    private val locale: Locale
        get() {
            val localizationManager = ServiceManager.getInstance().getManager("localization") as ILocalizationManager
            return localizationManager.currentLocale
        }

    @JvmOverloads
    fun formatDateTime(context: Context, dateInMills: Long, format: DateTimeFormat = RelativeDateTimeUtils.DateTimeFormat.DEFAULT) :String {
        val zoneDateTime = Instant.ofEpochMilli(dateInMills).atZone(ZoneId.systemDefault())
        var formatDate = ""
        // Example: DEFAULT for a time earlier today yields the Today string followed by ", 2:05
        // PM". TIME_FOR_TODAY yields just "2:05 PM" today but only the date on other days, because
        // the second when skips it.
        when (format) {
            RelativeDateTimeUtils.DateTimeFormat.DATE_ONLY,
            RelativeDateTimeUtils.DateTimeFormat.TIME_FOR_TODAY,
            RelativeDateTimeUtils.DateTimeFormat.TIME_AND_TODAY,
            RelativeDateTimeUtils.DateTimeFormat.DEFAULT -> formatDate = formatDatePart(context, zoneDateTime, format)
            RelativeDateTimeUtils.DateTimeFormat.TIME_ONLY -> {
            }
        }

        when (format) {
            RelativeDateTimeUtils.DateTimeFormat.TIME_ONLY,
            RelativeDateTimeUtils.DateTimeFormat.DEFAULT,
            RelativeDateTimeUtils.DateTimeFormat.TIME_AND_TODAY -> formatDate += when {
                formatDate.isNotEmpty() -> ", ${formatTime(zoneDateTime)}"
                else -> formatTime(zoneDateTime)
            }
            else -> {
            }
        }

        return formatDate
    }

    private fun formatDatePart(context: Context, zoneDateTime: ZonedDateTime, format: DateTimeFormat): String {
        // "Today" is taken in the system default zone, the same zone the timestamp was converted
        // to, so the Today and Yesterday checks match the rendered time.
        val currentCalendar = LocalDate.now()

        val dateValue = zoneDateTime.toLocalDate()
        return when {
            dateValue == currentCalendar -> getTodayPart(context, zoneDateTime, format)
            dateValue == currentCalendar.minusDays(1) -> context.getString(R.string.Yesterday)
            dateValue.year == currentCalendar.year -> dateValue.format(dateFormat)
            else -> dateValue.format(fullDateFormat)
        }
    }

    private fun getTodayPart(context: Context, zoneDateTime: ZonedDateTime, format: DateTimeFormat): String {
        // Only TIME_FOR_TODAY replaces the Today label with the time. DEFAULT and TIME_AND_TODAY
        // both keep the label and then behave identically.
        return when (format) {
            RelativeDateTimeUtils.DateTimeFormat.TIME_FOR_TODAY -> formatTime(zoneDateTime)
            else -> context.getString(R.string.Today)
        }
    }

    private fun formatTime(zoneDateTime: ZonedDateTime): String {
        return zoneDateTime.toLocalTime().format(timeFormat)
    }

    enum class DateTimeFormat {
        DATE_ONLY,
        TIME_ONLY,
        TIME_FOR_TODAY,
        TIME_AND_TODAY,
        DEFAULT
    }
}
