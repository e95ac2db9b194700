/*
 * Holds a voicemail transcription's text and whether it succeeded.
 */
package com.dortevik.android.asl.voicemails.domain.models

data class VoicemailTranscriptionDomainModel(
    val text: String?,
    val isSuccessful: Boolean
)
