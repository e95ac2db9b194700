/*
 * Builds the navigation action to the caller-id selection screen, carrying a ListForSelectionData
 * argument. The private constructor leaves the companion factory as the only entry point; it wraps
 * the data in a NavDirections whose arguments property builds a new Bundle on every read, under
 * the key list_for_selection_data.
 */
package com.dortevik.mobile.ui.settings.calling.v2.calling

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.settings.ListForSelectionData
import java.io.Serializable

class CallingSettingsFragmentDirections private constructor() {
  private data class ActionToChangeCallerId(
    val listForSelectionData: ListForSelectionData
  ) : NavDirections {
    override val actionId: Int = R.id.action_to_change_caller_id

    @Suppress("CAST_NEVER_SUCCEEDS")
    override val arguments: Bundle
      get() {
        val result = Bundle()
        // Parcelable is checked before Serializable; if ListForSelectionData implements neither,
        // UnsupportedOperationException is thrown when arguments is read during navigate.
        if (Parcelable::class.java.isAssignableFrom(ListForSelectionData::class.java)) {
            result.putParcelable("list_for_selection_data",
                this.listForSelectionData as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ListForSelectionData::class.java)) {
            result.putSerializable("list_for_selection_data",
                this.listForSelectionData as Serializable)
        } else {
          throw UnsupportedOperationException(ListForSelectionData::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  companion object {
    fun actionToChangeCallerId(listForSelectionData: ListForSelectionData): NavDirections =
        ActionToChangeCallerId(listForSelectionData)
  }
}
