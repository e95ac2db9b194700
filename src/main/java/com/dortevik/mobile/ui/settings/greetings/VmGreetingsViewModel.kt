/*
 * Drives a voicemail greeting editor: it remembers the greeting in effect, shows whichever
 * candidate the interactor reports as chosen, and lets the user switch category, assign the
 * candidate or revert it. The init block starts collecting three interactor flows in
 * viewModelScope. The current-greeting flow fills a private field, and the chosen-greeting flow
 * replaces the view state. The update flow re-chooses the saved greeting. Category changes and
 * resets are sent through interactor.chooseGreeting and reach the screen when chosenGreetingFlow
 * emits, not by setting state here.
 */
package com.dortevik.mobile.ui.settings.greetings

import androidx.lifecycle.viewModelScope
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.android.asl.voicemail.greetings.domain.GreetingCandidate
import com.dortevik.android.asl.voicemail.greetings.domain.GreetingState
import com.dortevik.android.asl.voicemail.greetings.domain.GreetingsInteractor
import com.dortevik.android.asl.voicemail.greetings.domain.MediaGreetingCandidate
import com.dortevik.android.asl.voicemail.greetings.domain.RemoteGreetingCandidate
import com.dortevik.android.asl.voicemail.greetings.domain.toCandidate
import com.dortevik.mobile.viewmodelutils.BaseViewModel
import kotlinx.coroutines.launch

class VmGreetingsViewModel : BaseViewModel<GreetingEditorViewState>() {

    val interactor = GreetingsInteractor()

    /**
     * Null until currentGreetingFlow first emits; while null, resetCandidate does nothing and
     * chooseCategory always falls back to the category's placeholder.
     */
    private var currentGreeting: GreetingCandidate? = null

    init {
        // Seeds a None candidate before the collectors start, so a state exists before any flow
        // emits.
        setViewState(GreetingEditorViewState(GreetingCandidate.None))
        subscribeOnCurrentGreeting()
        subscribeOnUpdateGreetings()
        subscribeOnCandidates()
    }

    private fun subscribeOnCurrentGreeting() {
        viewModelScope.launch {
            interactor.currentGreetingFlow.collect { processCurrentGreeting(it) }
        }
    }

    private fun subscribeOnCandidates() {
        viewModelScope.launch {
            interactor.chosenGreetingFlow.collect { onNewGreeting(it) }
        }
    }

    private fun subscribeOnUpdateGreetings() {
        viewModelScope.launch {
            // A true signal reverts the editor to the saved greeting; false is ignored.
            interactor.updateGreetingsFlow.collect { updated ->
                if (updated) resetCandidate()
            }
        }
    }

    fun processCurrentGreeting(greetingState: GreetingState) {
        currentGreeting = greetingState.toCandidate()
    }

    fun chooseCategory(category: GreetingCategory) {
        // Picking the category already shown is a no-op, so a repeated tap does not replace an
        // edited candidate with the saved greeting or a placeholder.
        if (category == viewState.candidate.category()) {
            return
        }

        // Reuse the current greeting when it already belongs to the chosen category
        val candidate = currentGreeting?.takeIf { category == it.category() } ?: when (category) {
            GreetingCategory.DEFAULT -> RemoteGreetingCandidate.Default
            GreetingCategory.TEXT_TO_SPEECH -> GreetingCandidate.GreetingDummyTts
            GreetingCategory.CUSTOM_MEDIA -> GreetingCandidate.GreetingDummyMedia
        }

        viewModelScope.launch {
            interactor.chooseGreeting(candidate)
        }
    }

    fun onNewGreeting(candidate: GreetingCandidate) = setViewState(GreetingEditorViewState(candidate))

    fun assignGreeting() {
        viewModelScope.launch {
            // Reads the candidate shown at the moment the coroutine runs, which the result effect
            // then reports on.
            val candidate = viewState.candidate
            val result = interactor.assignMedia(candidate)
            val effect = when (result) {
                is Result.Success -> GreetingEditorViewEffect.GreetingAssignedSuccessful
                is Result.Failure -> {
                    ASLog.d("assignGreeting GreetingEditorViewEffect.GreetingAssignedFailed")
                    // The failure effect carries the error's string form for display.
                    GreetingEditorViewEffect.GreetingAssignedFailed(result.error.toString())
                }
            }
            setViewEffect(effect)
        }
    }

    /**
     * True only for a media candidate that differs from the saved greeting; re-showing the
     * unchanged current greeting gives false.
     */
    fun isReadyToAssign(): Boolean = viewState.candidate.let { it != currentGreeting && it is MediaGreetingCandidate }

    fun resetCandidate() {
        viewModelScope.launch {
            currentGreeting?.let { interactor.chooseGreeting(it) }
        }
    }

    enum class GreetingCategory {
        DEFAULT,
        TEXT_TO_SPEECH,
        CUSTOM_MEDIA
    }

}
