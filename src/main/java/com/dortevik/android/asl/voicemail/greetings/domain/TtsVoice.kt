package com.dortevik.android.asl.voicemail.greetings.domain

/**
 * Voices for spoken greetings; value is the voice name the server takes.
 */
enum class TtsVoice(val value: String) {
    FEMALE_EN_US("female/en-US"),
    MALE_EN_US("male/en-US"),
    FEMALE_EN_CA("female/en-CA"),
    MALE_EN_CA("male/en-CA"),
    FEMALE_FR_CA("female/fr-CA"),
    MALE_FR_CA("male/fr-CA");

    companion object {
        fun fromValue(value: String?): TtsVoice? =
            values().firstOrNull { it.value.equals(value, ignoreCase = true) }
    }
}
