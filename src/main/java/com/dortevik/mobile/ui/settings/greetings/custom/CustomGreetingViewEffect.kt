package com.dortevik.mobile.ui.settings.greetings.custom

import com.dortevik.mobile.viewmodelutils.Effect

sealed class CustomGreetingViewEffect : Effect {
    /**
     * A picked file is being read and checked while [isShown].
     */
    data class ProgressViewEffect(val isShown: Boolean) : CustomGreetingViewEffect()

    /** The picked file is larger than a greeting may be. */
    object BigFileViewEffect : CustomGreetingViewEffect()

    /** The user was logged out meanwhile. */
    object LogoutViewEffect : CustomGreetingViewEffect()

    object CommonErrorViewEffect : CustomGreetingViewEffect()
}
