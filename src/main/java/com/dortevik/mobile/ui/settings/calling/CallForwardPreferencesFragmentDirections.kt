/*
 * Navigation directions from the call forwarding screen. The single action carries the current
 * forward number as the "currentNumber" string argument, which ChangeCallForwardNumberFragment
 * reads as its argumentKey to fill its field.
 */
package com.dortevik.mobile.ui.settings.calling

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dortevik.mobile.R

class CallForwardPreferencesFragmentDirections private constructor() {
  companion object {
    fun actionToChangeCallForwardNumberPref(currentNumber: String = ""): NavDirections =
        ActionToChangeCallForwardNumberPref(currentNumber)
  }

  private data class ActionToChangeCallForwardNumberPref(
    val currentNumber: String = ""
  ) : NavDirections {
    override val actionId: Int = R.id.action_to_change_call_forward_number_pref

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // The default is an empty string, so the edit field starts blank when no number is passed.
        result.putString("currentNumber", this.currentNumber)
        return result
      }
  }
}
