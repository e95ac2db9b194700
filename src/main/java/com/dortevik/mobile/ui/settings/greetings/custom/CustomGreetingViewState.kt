package com.dortevik.mobile.ui.settings.greetings.custom

import com.dortevik.android.asl.voicemail.greetings.domain.GreetingCandidate
import com.dortevik.mobile.viewmodelutils.ViewState

/**
 * The custom greeting shown: an uploaded or recorded one, or a file picked on the device; null
 * when none is chosen.
 */
data class CustomGreetingViewState(val greeting: GreetingCandidate?) : ViewState
