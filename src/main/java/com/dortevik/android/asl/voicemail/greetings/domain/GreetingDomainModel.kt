/*
 * Domain form of a greeting, with a type enum that maps the server's media_source strings and a
 * helper that wraps a model in the matching remote candidate.
 */
package com.dortevik.android.asl.voicemail.greetings.domain

/**
 * A greeting of the user on the server. text and voice are set for spoken (TTS) greetings.
 */
data class GreetingDomainModel(
    val id: String?,
    val name: String,
    val type: GreetingType,
    val text: String? = null,
    val voice: TtsVoice? = null
) {
    enum class GreetingType(val mediaSource: String) {
        UPLOAD("upload"),
        RECORDING("recording"),
        TTS("tts");

        companion object {
            /**
             * Case is ignored and anything unmatched falls back to UPLOAD: "TTS" gives TTS, while
             * null or an unknown value gives UPLOAD.
             */
            fun fromMediaSource(mediaSource: String?): GreetingType =
                values().firstOrNull { it.mediaSource.equals(mediaSource, ignoreCase = true) } ?: UPLOAD
        }
    }

    fun toMediaCandidate(): MediaGreetingCandidate = when (type) {
        GreetingType.UPLOAD -> RemoteGreetingCandidate.GreetingUpload(this)
        GreetingType.RECORDING -> RemoteGreetingCandidate.GreetingRecording(this)
        GreetingType.TTS -> RemoteGreetingCandidate.GreetingTts(this)
    }
}
