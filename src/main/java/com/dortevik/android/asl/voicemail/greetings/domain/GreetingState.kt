/*
 * The assigned greeting's state, with conversions between it, server models and candidates.
 */
package com.dortevik.android.asl.voicemail.greetings.domain

/**
 * The greeting assigned to the user's voicemail box.
 */
sealed class GreetingState {
    object NotInitialised : GreetingState()
    object Default : GreetingState()
    data class GreetingTts(val greeting: GreetingDomainModel) : GreetingState()
    data class GreetingUpload(val greeting: GreetingDomainModel) : GreetingState()
    data class GreetingRecording(val greeting: GreetingDomainModel) : GreetingState()
}

/**
 * NotInitialised has no remote counterpart and becomes GreetingCandidate.None; each other state
 * maps to the remote candidate of the same kind, wrapping the same model.
 */
fun GreetingState.toCandidate(): GreetingCandidate = when (this) {
    GreetingState.NotInitialised -> GreetingCandidate.None
    GreetingState.Default -> RemoteGreetingCandidate.Default
    is GreetingState.GreetingTts -> RemoteGreetingCandidate.GreetingTts(greeting)
    is GreetingState.GreetingUpload -> RemoteGreetingCandidate.GreetingUpload(greeting)
    is GreetingState.GreetingRecording -> RemoteGreetingCandidate.GreetingRecording(greeting)
}

/**
 * A model only ever yields one of the three typed states, never NotInitialised or Default.
 */
fun GreetingDomainModel.toGreetingState(): GreetingState = when (type) {
    GreetingDomainModel.GreetingType.TTS -> GreetingState.GreetingTts(this)
    GreetingDomainModel.GreetingType.UPLOAD -> GreetingState.GreetingUpload(this)
    GreetingDomainModel.GreetingType.RECORDING -> GreetingState.GreetingRecording(this)
}
