package com.dortevik.callmanager

/**
 * Voice quality the native call manager reports through onCallVoiceQuality, from its own
 * loss/jitter measurement. Values outside the list give UNKNOWN.
 */
enum class VoiceQuality(val value: Int) {
    UNKNOWN(-1),
    GOOD(0),
    FAIR(1),
    POOR(2);

    companion object {
        @JvmStatic
        fun fromValue(value: Int): VoiceQuality = values().firstOrNull { it.value == value } ?: UNKNOWN
    }
}
