package com.dortevik.android.asl.sip.interactor

/**
 * Requests the interactor hands to whichever scenario lists them in getActions().
 */
sealed class ScenarioAction {
    object ToggleRecording : ScenarioAction()
}
