/*
 * Navigation directions from the calling-mode screen to the number screen. The direct numbers, the
 * dialplan and the current number are put into the argument bundle under fixed keys.
 */
package com.dortevik.mobile.ui.settings.calling

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dortevik.mobile.R

class CallingModePreferencesFragmentV2Directions private constructor() {
  companion object {
    fun actionToChangeNumberScreen(
      directNumbers: Array<String>,
      dialplan: String,
      currentNumber: String = ""
    ): NavDirections = ActionToChangeNumberScreen(directNumbers, dialplan, currentNumber)
  }

  /**
   * A plain class, so two instances compare by identity.
   */
  private class ActionToChangeNumberScreen(
    val directNumbers: Array<String>,
    val dialplan: String,
    val currentNumber: String = ""
  ) : NavDirections {
    override val actionId: Int = R.id.action_to_change_number_screen

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putStringArray("directNumbers", this.directNumbers)
        result.putString("dialplan", this.dialplan)
        // "currentNumber" is the argumentKey of ChangeCellularNumberFragment, which fills its
        // field from this value.
        result.putString("currentNumber", this.currentNumber)
        return result
      }
  }
}
