/*
 * Gives a typed NavDirections, with no arguments, for the action that opens the TTS voice screen.
 */
package com.dortevik.mobile.ui.settings.greetings.tts

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dortevik.mobile.R

class TtsGreetingEditTextFragmentDirections private constructor() {
  companion object {
    fun actionToVmGreetingsTtsVoice(): NavDirections =
        ActionOnlyNavDirections(R.id.action_to_vm_greetings_tts_voice)
  }
}
