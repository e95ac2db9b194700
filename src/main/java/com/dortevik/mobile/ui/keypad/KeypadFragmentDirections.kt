/*
 * Builds the navigation action from the keypad to the call park screen. The private constructor
 * leaves the companion function as the only way in.
 */
package com.dortevik.mobile.ui.keypad

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dortevik.mobile.R

class KeypadFragmentDirections private constructor() {
    companion object {
        fun actionToCallParkFragment(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_to_callParkFragment)
        }
    }
}
