package com.dortevik.mobile.ui.settings.sound

import android.os.Bundle
import androidx.navigation.NavDirections
import com.dortevik.mobile.R

class SoundsPreferenceFragmentDirections private constructor() {
  companion object {
    /**
     * [soundType] is RingtoneManager.TYPE_NOTIFICATION or TYPE_RINGTONE.
     */
    fun actionToSelectSound(soundType: Int): NavDirections = ActionToSelectSound(soundType)
  }

  private data class ActionToSelectSound(
    val soundType: Int
  ) : NavDirections {
    override val actionId: Int = R.id.action_to_select_sound

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putInt("soundType", this.soundType)
        return result
      }
  }
}
