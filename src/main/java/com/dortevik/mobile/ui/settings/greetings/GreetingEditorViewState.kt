package com.dortevik.mobile.ui.settings.greetings

import com.dortevik.android.asl.voicemail.greetings.domain.GreetingCandidate
import com.dortevik.mobile.viewmodelutils.ViewState

/**
 * The greeting shown in the voicemail greeting editor.
 */
data class GreetingEditorViewState(val candidate: GreetingCandidate) : ViewState
