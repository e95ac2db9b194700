/*
 * Lets the user pick when to send a scheduled message, and passes the choice as a delay in seconds
 * to the listener set with setBtnClickListener. A day wheel and a time picker stay hidden until
 * customTime is tapped. Their change listeners keep today's time at least one minute ahead and
 * rewrite the send button's label. Two shortcut buttons, set up by setOfferedTime from the current
 * weekday, send a delay to a 10:00 slot instead.
 */
package com.dortevik.mobile.ui.views.common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.CustomDateTimePickerBinding
import java.time.Duration
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Calendar

class CustomDayTimePicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {
    companion object {
        const val DATE_FORMAT = "EEE MMM d"
        const val PERIOD_IN_DAYS = 365
        const val AM_PM_INTERVAL = 12
        const val OFFERED_HOUR = 10
        const val TOMORROW = 1L
    }

    private val binding: CustomDateTimePickerBinding
    /**
     * Days ahead of today for the two shortcut buttons; setOfferedTime fills them and the buttons'
     * click handlers read them.
     */
    private var firstOfferedTime: Long = 0L
    private var secondOfferedTime: Long = 0L

    private var btnListener : ((Long) -> Unit)? = null

    fun setBtnClickListener(listener: (Long) -> Unit) {
        btnListener = listener
    }

    init {
        binding = CustomDateTimePickerBinding.inflate(LayoutInflater.from(context), this, true)
        binding.numberPicker.apply {
            minValue = 0
            // With minValue 0 this gives 366 positions, matching the 366 labels from getDates, so
            // each wheel value is also the number of days to add.
            maxValue = PERIOD_IN_DAYS
            displayedValues = getDates()
            wrapSelectorWheel = false
        }
        showPickers(false)
        binding.customTime.setOnClickListener {
            showPickers(true)
        }
        binding.numberPicker.setOnValueChangedListener { _, _, value ->
            // For today, move the selected time to at least one minute from now
            if (value == 0) {
                val nextMinute = LocalDateTime.now().plusMinutes(1)
                // Only ever raises the time: at a limit of 14:31, a picker showing 09:00 moves to
                // 14:31, while 16:00 stays.
                if (binding.timePicker.hour < nextMinute.hour
                    || binding.timePicker.hour == nextMinute.hour && binding.timePicker.minute < nextMinute.minute) {
                    binding.timePicker.hour = nextMinute.hour
                    binding.timePicker.minute = nextMinute.minute
                }
            }
            binding.sendScheduleMsgBtn.text = context.getString(
                R.string.SendAt, getValueOfPicker(value),
                getTime(binding.timePicker.hour, binding.timePicker.minute))
        }
        binding.timePicker.setOnTimeChangedListener { _, hourOfDay, minute ->
            var curHour = hourOfDay
            var curMinute = minute
            if (binding.numberPicker.value == 0) {
                val nextMinute = LocalDateTime.now().plusMinutes(1)
                // Only the hour is replaced here; the minute is left as picked.
                if (hourOfDay < nextMinute.hour) {
                    curHour = nextMinute.hour
                    binding.timePicker.hour = curHour
                } else if (hourOfDay == nextMinute.hour && minute < nextMinute.minute) {
                    curMinute = nextMinute.minute
                    binding.timePicker.minute = curMinute
                }
            }
            binding.sendScheduleMsgBtn.text = context.getString(
                R.string.SendAt, getValueOfPicker(binding.numberPicker.value),
                getTime(curHour, curMinute))
        }
        binding.sendScheduleMsgBtn.text = context.getString(
            R.string.SendAt, getValueOfPicker(binding.numberPicker.value),
            getTime(binding.timePicker.hour, binding.timePicker.minute))
        binding.sendScheduleMsgBtn.setOnClickListener {
            showPickers(false)
            btnListener?.invoke(getDelay())
        }
        setOfferedTime()
    }

    /**
     * Opening resets the time to one minute from now but leaves the day wheel where it was;
     * closing shows only customTime.
     */
    fun showPickers(isShow : Boolean) {
        if (isShow) {
            val nextMinute = LocalDateTime.now().plusMinutes(1)
            binding.timePicker.hour = nextMinute.hour
            binding.timePicker.minute = nextMinute.minute
        }
        binding.customTime.visibility = if (isShow) View.GONE else View.VISIBLE
        binding.timePicker.visibility = if (isShow) View.VISIBLE else View.GONE
        binding.numberPicker.visibility = if (isShow) View.VISIBLE else View.GONE
        binding.sendScheduleMsgBtn.visibility = if (!isShow) View.GONE else View.VISIBLE
    }

    /**
     * Index 0 is the localized Today string, and index i is the date i days from now in the
     * DATE_FORMAT pattern, for i from 1 through 365.
     */
    private fun getDates(): Array<String> {
        var list = arrayListOf<String>()
        list.add(context.getString(R.string.Today))
        val formatter = DateTimeFormatter.ofPattern(DATE_FORMAT)
        val curTimeMillis = LocalDateTime.now()
        for (i in 1L until PERIOD_IN_DAYS+1) {
            list.add(curTimeMillis.plusDays((i)).format(formatter))
        }
        return list.toTypedArray()
    }

    private fun getValueOfPicker(value: Int): String {
        return binding.numberPicker.displayedValues[value]
    }

    /**
     * Maps 24-hour values to the AM/PM strings: 15 gives delta 3 and timePM with 3, while 0
     * through 12 go to timeAm unchanged, so 12 is passed as 12.
     */
    private fun getTime(hr: Int, min: Int): String {
        val delta = hr - AM_PM_INTERVAL
        return if (delta > 0) {
            context.getString(R.string.timePM, delta, min)
        } else
            context.getString(R.string.timeAm, hr, min)
    }

    /**
     * The target takes the picked hour and minute plus the wheel value in days. Its seconds come
     * from its own now() call, so the result is close to whole minutes. At 09:00, choosing wheel 2
     * and 08:30 gives 171000 seconds.
     */
    private fun getDelay(): Long {
        val curTimeMillis = LocalDateTime.now()
        val setTimeMillis = LocalDateTime.now()
            .withHour(binding.timePicker.hour)
            .withMinute(binding.timePicker.minute)
            .plusDays((binding.numberPicker.value).toLong())
        val duration = Duration.between(curTimeMillis, setTimeMillis)
        return duration.seconds
    }

    // Offers tomorrow and/or the coming Monday at OFFERED_HOUR, depending on the current weekday
    private fun setOfferedTime() {
        // Reset on every call because the weekend branch hides it.
        binding.offered2Time.visibility = View.VISIBLE
        // Calendar numbers Sunday 1 through Saturday 7, and Calendar.MONDAY is 2.
        val dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
        when (dayOfWeek) {
            2 -> {
                binding.offered1Time.text = context.getString(R.string.Tomorow10am)
                firstOfferedTime = TOMORROW
                binding.offered2Time.text = context.getString(R.string.NextMonday10am)
                secondOfferedTime = 7L
            }
            3, 4, 5 -> {
                binding.offered1Time.text = context.getString(R.string.Tomorow10am)
                firstOfferedTime = TOMORROW
                binding.offered2Time.text = context.getString(R.string.Monday10am)
                // Days to the coming Monday: Tuesday (3) gives 6, Thursday (5) gives 4.
                secondOfferedTime = (7L - dayOfWeek + Calendar.MONDAY)
            }
            // From Friday (3 days), Saturday (2 days) or Sunday (tomorrow), only the Monday slot
            // is offered. secondOfferedTime keeps its old value here, but its button is hidden.
            1, 6, 7 -> {
                binding.offered1Time.text = context.getString(R.string.Monday10am)
                binding.offered2Time.visibility = View.GONE
                firstOfferedTime = when (dayOfWeek) {
                    1 -> TOMORROW
                    else -> (7L - dayOfWeek + Calendar.MONDAY)
                }
            }
        }
        binding.offered1Time.setOnClickListener {
            showPickers(false)
            btnListener?.invoke(getOfferedDelay(firstOfferedTime))
        }
        binding.offered2Time.setOnClickListener {
            showPickers(false)
            btnListener?.invoke(getOfferedDelay(secondOfferedTime))
        }
    }

    /**
     * Same calculation as getDelay, with the time fixed at OFFERED_HOUR:00. Friday 15:30 with day
     * 3 lands on Monday 10:00, 239400 seconds ahead.
     */
    private fun getOfferedDelay(day: Long): Long {
        val curTimeMillis = LocalDateTime.now()
        val setTimeMillis = LocalDateTime.now()
            .withHour(OFFERED_HOUR)
            .withMinute(0)
            .plusDays(day)
        val duration = Duration.between(curTimeMillis, setTimeMillis)
        return duration.seconds
    }
}
