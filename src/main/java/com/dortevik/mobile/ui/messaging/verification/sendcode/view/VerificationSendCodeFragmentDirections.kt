/*
 * Factory for two navigation actions without arguments, one to the check-code fragment and one to
 * the messages fragment, reachable only through the companion because the constructor is private.
 */
package com.dortevik.mobile.ui.messaging.verification.sendcode.view

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.dortevik.mobile.R

class VerificationSendCodeFragmentDirections private constructor() {
  companion object {
    fun actionToCheckCodeFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_to_check_codeFragment)

    fun actionToMessagesFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_to_messagesFragment)
  }
}
