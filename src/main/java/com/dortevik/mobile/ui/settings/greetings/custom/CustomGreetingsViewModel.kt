/*
 * Holds the custom-greeting screen state by collecting the interactor's chosen-greeting flow from
 * creation and publishing each value as view state. Recording or picking a file only hands a new
 * candidate to the interactor, and the state update then comes back through that collector. File
 * picking wraps retrieveGreetingFromUri in progress and error view effects. Active-call checks go
 * to ActiveCallInteractor, which is released in onCleared.
 */
package com.dortevik.mobile.ui.settings.greetings.custom

import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.dortevik.android.asl.errorhandling.domain.DataError
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.v2.call.ActiveCallInteractor
import com.dortevik.android.asl.voicemail.greetings.domain.GreetingsInteractor
import com.dortevik.android.asl.voicemail.greetings.domain.LocalGreetingCandidate
import com.dortevik.android.asl.voicemail.greetings.domain.RemoteGreetingCandidate
import com.dortevik.mobile.viewmodelutils.BaseViewModel
import java.io.File
import kotlinx.coroutines.launch

class CustomGreetingsViewModel : BaseViewModel<CustomGreetingViewState>() {
    private val interactor = GreetingsInteractor()
    private val activeCallInteractor = ActiveCallInteractor()

    init {
        // Collection runs in viewModelScope, so it lasts as long as this view model.
        subscribeOnCandidates()
    }

    fun isActiveCallExists(isPhonePermissionGranted: Boolean) =
        activeCallInteractor.isActiveCallExists(isPhonePermissionGranted)

    private fun subscribeOnCandidates() {
        viewModelScope.launch {
            interactor.chosenGreetingFlow
                .collect {
                    // Only the three candidate kinds listed pass through; any other value from the
                    // flow produces a state whose candidate is null.
                    val state = CustomGreetingViewState(
                        when (it) {
                            is RemoteGreetingCandidate.GreetingUpload -> it
                            is RemoteGreetingCandidate.GreetingRecording -> it
                            is LocalGreetingCandidate -> it
                            else -> null
                        }
                    )
                    setViewState(state)
                }
        }
    }

    /** Where the greeting is recorded with the microphone. */
    val recordingFile: File
        get() = interactor.getRecordingFile()

    /** The greeting just recorded becomes the one to upload. */
    fun chooseRecording() {
        // The getter is read inside the coroutine, so the file is whatever
        // interactor.getRecordingFile() returns at that moment.
        viewModelScope.launch { interactor.chooseGreeting(LocalGreetingCandidate(recordingFile)) }
    }

    fun chooseFile(uri: Uri) {
        viewModelScope.launch {
            // Progress is shown before the suspending retrieval; the branches below turn it off
            // before choosing a greeting or reporting an error.
            viewEffect = CustomGreetingViewEffect.ProgressViewEffect(true)
            when (val result = interactor.retrieveGreetingFromUri(uri.toString())) {
                is Result.Success -> result.data?.let {
                    viewEffect = CustomGreetingViewEffect.ProgressViewEffect(false)
                    // The new candidate reaches the view state through the collector in
                    // subscribeOnCandidates, not by setting state here.
                    interactor.chooseGreeting(LocalGreetingCandidate(it))
                }

                is Result.Failure -> {
                    viewEffect = CustomGreetingViewEffect.ProgressViewEffect(false)
                    // BigDataError maps to BigFileViewEffect, LogoutError to LogoutViewEffect, and
                    // every other error to CommonErrorViewEffect.
                    val effect = when (result.error) {
                        is DataError.BigDataError -> CustomGreetingViewEffect.BigFileViewEffect
                        is Error.LogoutError -> CustomGreetingViewEffect.LogoutViewEffect

                        else -> CustomGreetingViewEffect.CommonErrorViewEffect
                    }
                    // Set after the progress-off effect, so the view gets two effects in that
                    // order.
                    viewEffect = effect
                }
            }
        }
    }

    override fun onCleared() {
        activeCallInteractor.onCleared()
    }
}
