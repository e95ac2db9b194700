package com.dortevik.mobile.ui.settings.greetings.tts

import com.dortevik.android.asl.voicemail.greetings.domain.MediaGreetingCandidate
import com.dortevik.android.asl.voicemail.greetings.domain.TtsVoice
import com.dortevik.mobile.viewmodelutils.ViewState

/**
 * Voice has no default, so every state must carry one. The candidate stays null until a greeting
 * is created.
 */
data class TtsGreetingViewState(
    val voice: TtsVoice,
    val text: String = "",
    val candidate: MediaGreetingCandidate? = null,
) : ViewState
