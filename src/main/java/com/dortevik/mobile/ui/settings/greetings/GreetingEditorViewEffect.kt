package com.dortevik.mobile.ui.settings.greetings

import com.dortevik.mobile.viewmodelutils.Effect

sealed class GreetingEditorViewEffect : Effect {
    object GreetingAssignedSuccessful : GreetingEditorViewEffect()

    /**
     * [reason] tells why the greeting could not be assigned.
     */
    data class GreetingAssignedFailed(val reason: String) : GreetingEditorViewEffect()
}
