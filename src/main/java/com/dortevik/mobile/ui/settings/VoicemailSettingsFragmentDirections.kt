/*
 * Builds navigation actions that leave the voicemail settings screen, one with an argument bundle
 * and one without. Use the companion factories to get them, because the class itself cannot be
 * instantiated.
 */
package com.dortevik.mobile.ui.settings

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dortevik.mobile.R
import java.io.Serializable

class VoicemailSettingsFragmentDirections private constructor() {
  private data class ActionToChangePickUpTime(
    val listForSelectionData: ListForSelectionData
  ) : NavDirections {
    override val actionId: Int = R.id.action_to_change_pick_up_time

    /**
     * Rebuilt on every read. The value is stored under "list_for_selection_data", as Parcelable if
     * possible, otherwise as Serializable. If neither applies, reading the arguments throws.
     */
    override val arguments: Bundle get() {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(ListForSelectionData::class.java)) {
        result.putParcelable("list_for_selection_data", this.listForSelectionData as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(ListForSelectionData::class.java)) {
        result.putSerializable("list_for_selection_data", this.listForSelectionData as
            Serializable)
      } else {
        throw UnsupportedOperationException(ListForSelectionData::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  companion object {
    fun actionToChangePickUpTime(listForSelectionData: ListForSelectionData): NavDirections =
        ActionToChangePickUpTime(listForSelectionData)

    /**
     * Carries no arguments; the settings fragment navigates with this action id directly and
     * supplies its own bundle.
     */
    fun actionToVmGreetings(): NavDirections =
        ActionOnlyNavDirections(R.id.action_to_vm_greetings)
  }
}
