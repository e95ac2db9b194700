/*
 * Backs a text-to-speech greeting editor. It seeds the view state from the interactor's stored TTS
 * text and voice. It then replaces that state whenever the interactor's chosen-greeting flow emits
 * a TTS or draft TTS candidate. Edits arrive through chooseVoice and setText, while editTts
 * validates the text, creates the greeting on the IO dispatcher and reports the outcome as a
 * one-off view effect. checkGreeting tells whether the edited values differ from the greeting last
 * loaded.
 */
package com.dortevik.mobile.ui.settings.greetings.tts

import androidx.lifecycle.viewModelScope
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.android.asl.voicemail.greetings.domain.GreetingDomainModel
import com.dortevik.android.asl.voicemail.greetings.domain.GreetingsInteractor
import com.dortevik.android.asl.voicemail.greetings.domain.RemoteGreetingCandidate
import com.dortevik.android.asl.voicemail.greetings.domain.TtsVoice
import com.dortevik.mobile.viewmodelutils.BaseViewModel
import com.dortevik.mobile.viewmodelutils.Effect
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TtsGreetingsViewModel() : BaseViewModel<TtsGreetingViewState>() {
    private val interactor = GreetingsInteractor()

    /**
     * Greeting last loaded from a TTS candidate; checkGreeting compares against it, and it is
     * reset to null for any other candidate.
     */
    private var currentGreeting: GreetingDomainModel? = null

    init {
        val ttsText = interactor.ttsText
        val ttsVoice = interactor.ttsVoice
        viewState = TtsGreetingViewState(voice = ttsVoice, text = ttsText)
        subscribeOnCandidates()
    }

    private fun subscribeOnCandidates() {
        viewModelScope.launch {
            // A candidate that is not a RemoteGreetingCandidate becomes null through the safe
            // cast, so initTts takes its else branch.
            interactor.chosenGreetingFlow.collect { candidate ->
                initTts(candidate as? RemoteGreetingCandidate)
            }
        }
    }

    fun editTts() {
        // Snapshot so that validation and the launched coroutine read the same text and voice,
        // even if edits arrive meanwhile.
        val viewState = viewState
        // Text must be 1 to 150 characters long; an empty or 151-character text emits
        // ValidationFailed and creates nothing.
        if ((viewState.text.isNotEmpty() && viewState.text.length <= MAX_LENGTH_TEXT).not()) {
            setViewEffect(TtsGreetingViewEffect.ValidationFailed)
        } else {
            viewModelScope.launch(Dispatchers.IO) {
                createGreeting(viewState.text, viewState.voice)
            }
        }
    }

    private suspend fun createGreeting(text: String, voice: TtsVoice) {
        val viewEffect: TtsGreetingViewEffect

        val greetingResult = interactor.createTts(text, voice)
        when (greetingResult) {
            is Result.Success -> {
                viewEffect = TtsGreetingViewEffect.SuccessCreation
            }
            is Result.Failure -> {
                ASLog.e("create TTS Greeting: ${greetingResult.error}")
                viewEffect = TtsGreetingViewEffect.ErrorCreation
            }
        }

        // The creation call runs on IO, so the effect is switched back to the main dispatcher
        // before being set.
        withContext(Dispatchers.Main) {
            setViewEffect(viewEffect)
        }
    }

    fun chooseVoice(voice: TtsVoice) {
        if (viewState.voice != voice) {
            viewState = viewState.copy(voice = voice)
        }
    }

    fun setText(text: String) {
        if (viewState.text != text) {
            viewState = viewState.copy(text = text)
        }
    }

    internal fun initTts(candidate: RemoteGreetingCandidate?) {
        when (candidate) {
            is RemoteGreetingCandidate.GreetingTts -> {
                currentGreeting = candidate.greeting
                // A missing voice falls back to FEMALE_EN_US and missing text to an empty string,
                // so the state never holds nulls.
                viewState = TtsGreetingViewState(
                    voice = candidate.greeting.voice ?: TtsVoice.FEMALE_EN_US,
                    text = candidate.greeting.text ?: "",
                    candidate = candidate
                )
            }
            is RemoteGreetingCandidate.GreetingDraftTts -> {
                currentGreeting = candidate.greeting
                viewState = TtsGreetingViewState(
                    voice = candidate.greeting.voice ?: TtsVoice.FEMALE_EN_US,
                    text = candidate.greeting.text ?: "",
                    candidate = candidate
                )
            }
            else -> {
                currentGreeting = null
                // Keeps the user's current text and voice and only drops the candidate.
                viewState = viewState.copy(candidate = null)
            }
        }
    }

    fun checkGreeting(): Boolean {
        val viewState = viewState
        return if (viewState.text.isNotEmpty() && viewState.text.length <= MAX_LENGTH_TEXT) {
            // With no current greeting, any valid text counts as changed, since comparing with
            // null is unequal; loaded "Hi" with the same voice and text "Hi" gives false.
            viewState.voice != currentGreeting?.voice || viewState.text != currentGreeting?.text
        } else {
            false
        }
    }

    companion object {
        const val MAX_LENGTH_TEXT = 150
    }

    sealed class TtsGreetingViewEffect : Effect {
        object ValidationFailed : TtsGreetingViewEffect()
        object ErrorCreation : TtsGreetingViewEffect()
        object SuccessCreation : TtsGreetingViewEffect()
    }
}
