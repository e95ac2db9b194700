package com.dortevik.mobile.ui.settings.calling

import android.text.InputType
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.settings.SettingValueFragment

/**
 * The number calls are forwarded to (action_to_change_call_forward_number_pref); the call
 * forwarding screen checks and saves the number that it gets back.
 */
class ChangeCallForwardNumberFragment : SettingValueFragment() {
    override val argumentKey = "currentNumber"
    override val titleRes = R.string.PrefExternalNumber
    override val inputType = InputType.TYPE_CLASS_PHONE
    override val result = "EXTRA_CALL_FORWARD_KEY" to "BUNDLE_CALL_FORWARD_CHANGE_NUMBER"
}

/**
 * The cellular number of the cellular calling mode (action_to_change_number_screen); the calling
 * mode screen saves the number that it gets back, with the mode.
 */
class ChangeCellularNumberFragment : SettingValueFragment() {
    override val argumentKey = "currentNumber"
    override val titleRes = R.string.PrefCellularNumber
    override val inputType = InputType.TYPE_CLASS_PHONE
    override val result = CallingModePreferencesFragmentV2.EXTRA_CELLULAR_CHANGE_KEY to CallingModePreferencesFragmentV2.BUNDLE_CELLULAR_NUMBER
}
