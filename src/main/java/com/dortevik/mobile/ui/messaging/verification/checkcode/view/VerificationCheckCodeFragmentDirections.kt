/*
 * Supplies navigation actions for the code-check screen: each factory wraps a fixed action ID in
 * ActionOnlyNavDirections, passing no arguments, and the private constructor leaves the companion
 * as the sole entry point.
 */
package com.dortevik.mobile.ui.messaging.verification.checkcode.view

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.dortevik.mobile.R

class VerificationCheckCodeFragmentDirections private constructor() {
  companion object {
    fun actionToSendCodeFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_to_send_codeFragment)

    fun actionToMessagesFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_to_messagesFragment)

    fun actionToHelpFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_to_helpFragment)
  }
}
