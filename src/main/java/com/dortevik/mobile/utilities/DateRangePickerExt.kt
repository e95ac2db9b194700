package com.dortevik.mobile.utilities

import androidx.core.util.Pair
import androidx.fragment.app.Fragment
import com.dortevik.mobile.R
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker

/** The tag under which a screen shows its date range picker. */
const val DATE_PICKER_TAG = "date_picker_tag"

/**
 * The date range picker that the child fragment manager restored with this screen, if any, so
 * that a range chosen after a rotation still reaches the screen; else a new one within
 * [constraints]. Call it once the child fragments are restored (from onViewCreated on).
 */
@Suppress("UNCHECKED_CAST")
fun Fragment.restoredOrNewDateRangePicker(constraints: CalendarConstraints): MaterialDatePicker<Pair<Long, Long>> =
    childFragmentManager.findFragmentByTag(DATE_PICKER_TAG) as? MaterialDatePicker<Pair<Long, Long>>
        ?: MaterialDatePicker.Builder.dateRangePicker()
            .setTheme(R.style.ThemeOverlay_App_DatePicker)
            .setCalendarConstraints(constraints)
            .build()
