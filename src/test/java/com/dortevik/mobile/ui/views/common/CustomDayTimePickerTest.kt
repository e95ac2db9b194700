/*
 * Checks the custom day and time picker under Robolectric, built with the app theme so that its
 * layout inflates. The send button stays hidden until the custom time row is tapped. That tap
 * swaps the two rows and labels the button with the day and time. Tapping send hands the listener
 * a delay in seconds and brings the custom time row back.
 */
package com.dortevik.mobile.ui.views.common

import android.app.Application
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.TimePicker
import com.dortevik.mobile.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.time.Duration
import java.time.LocalDateTime

/** The day and time picker of a scheduled message, inflated from the app's resources. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CustomDayTimePickerTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets a fresh picker, and the
     * two views below are looked up from it.
     */
    private val picker =
        CustomDayTimePicker(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
    private val customTime: TextView = picker.findViewById(R.id.custom_time)
    private val send: TextView = picker.findViewById(R.id.send_schedule_msg_btn)

    @Test
    fun customTimeOpensThePickersAndTheButtonNamesTheDay() {
        assertEquals(View.GONE, send.visibility)

        customTime.performClick()

        assertEquals(View.VISIBLE, send.visibility)
        assertEquals(View.GONE, customTime.visibility)
        // The text is passed as the failure message, so a mismatch shows what was rendered.
        assertTrue(send.text.toString(), send.text.matches(Regex("Send Today at \\d{1,2}:\\d{2} (AM|PM)")))
    }

    @Test
    fun sendGivesTheSecondsUntilThePickedDayAndTime() {
        // -1 shows that the listener never ran.
        var delay = -1L
        picker.setBtnClickListener { delay = it }
        customTime.performClick()
        // Value 2 means two days ahead: the expected delay below adds plusDays(2) for it.
        picker.findViewById<NumberPicker>(R.id.numberPicker).value = 2
        picker.findViewById<TimePicker>(R.id.timePicker).apply { hour = 9; minute = 30 }

        send.performClick()

        val now = LocalDateTime.now()
        val expected = Duration.between(now, now.withHour(9).withMinute(30).plusDays(2)).seconds
        // The expected time is computed after the click, so a tolerance of 2 seconds absorbs the
        // gap between the two clock readings.
        assertTrue("$delay vs $expected", Math.abs(delay - expected) <= 2)
        assertEquals(View.VISIBLE, customTime.visibility)
    }
}
