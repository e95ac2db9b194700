package com.dortevik.android.asl.models.mappers

import com.dortevik.callmanager.VoiceQuality

/**
 * Voice quality of a call as the app layer reports it, mapped from what the native call manager
 * measures.
 */
enum class AudioConnectionQuality {
    UNKNOWN,
    GOOD,
    FAIR,
    POOR;

    object Mapper {
        fun from(voiceQuality: VoiceQuality): AudioConnectionQuality =
            when (voiceQuality) {
                VoiceQuality.GOOD -> GOOD
                VoiceQuality.FAIR -> FAIR
                VoiceQuality.POOR -> POOR
                else -> UNKNOWN
            }
    }
}
