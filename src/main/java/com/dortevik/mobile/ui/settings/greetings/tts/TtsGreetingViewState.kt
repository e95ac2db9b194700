package com.dortevik.mobile.ui.settings.greetings.tts

import com.dortevik.android.asl.voicemail.greetings.domain.RemoteGreetingCandidate
import com.dortevik.android.asl.voicemail.greetings.domain.TtsVoice
import com.dortevik.mobile.viewmodelutils.ViewState

/**
 * Voice has no default, so every state must carry one. Greeting stays null until one is created.
 */
data class TtsGreetingViewState(
    val voice: TtsVoice,
    val text: String = "",
    val greeting: RemoteGreetingCandidate? = null,
) : ViewState
