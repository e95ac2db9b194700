package com.dortevik.mobile.v2.call.callstate

import com.dortevik.callmanager.HoldState

/**
 * How a call screen button is shown. Selected is the "on" state of a toggle (muted, on hold).
 */
enum class ButtonState {
    Enabled,
    Disabled,
    Selected,
    Hidden;

    companion object {
        fun from(isSelected: Boolean): ButtonState = if (isSelected) Selected else Enabled

        /**
         * A hold request in progress, or an unknown state, disables the button until the native
         * reply arrives.
         */
        fun from(holdState: HoldState?): ButtonState = when (holdState) {
            HoldState.HOLD -> Selected
            HoldState.UNHOLD -> Enabled
            HoldState.PROCESSING, null -> Disabled
        }
    }
}
