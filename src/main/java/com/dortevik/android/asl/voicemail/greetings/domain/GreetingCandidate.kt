package com.dortevik.android.asl.voicemail.greetings.domain

import java.io.File

/**
 * A greeting the user is looking at or about to assign.
 */
sealed interface GreetingCandidate {
    object None : GreetingCandidate

    /** The spoken category is picked but no text is made yet. */
    object GreetingDummyTts : GreetingCandidate

    /** The custom-media category is picked but no file is chosen yet. */
    object GreetingDummyMedia : GreetingCandidate
}

/**
 * A candidate with audio that can be played; every one is also a [GreetingCandidate].
 */
sealed interface MediaGreetingCandidate : GreetingCandidate

/**
 * A candidate kept on the server.
 */
sealed class RemoteGreetingCandidate : GreetingCandidate {

    /** No custom greeting: the system one plays. */
    object Default : RemoteGreetingCandidate()

    data class GreetingUpload(val greeting: GreetingDomainModel) : RemoteGreetingCandidate(), MediaGreetingCandidate

    data class GreetingRecording(val greeting: GreetingDomainModel) : RemoteGreetingCandidate(), MediaGreetingCandidate

    data class GreetingTts(val greeting: GreetingDomainModel) : RemoteGreetingCandidate(), MediaGreetingCandidate

    /** A spoken greeting created but not assigned yet. */
    data class GreetingDraftTts(val greeting: GreetingDomainModel) : RemoteGreetingCandidate(), MediaGreetingCandidate
}

/**
 * An audio file on the device, not uploaded yet.
 */
data class LocalGreetingCandidate(val file: File) : GreetingCandidate, MediaGreetingCandidate
