/*
 * Turns each text-to-speech voice into the label the user reads, through one string resource per
 * voice.
 */
package com.dortevik.mobile.ui.settings.greetings.tts

import android.content.Context
import com.dortevik.android.asl.voicemail.greetings.domain.TtsVoice
import com.dortevik.mobile.R

/**
 * The voice as the user reads it, e.g. "Female, English (US)".
 */
fun TtsVoice.toUIString(context: Context): String = context.getString(
    when (this) {
        // This when has no else branch, so a voice added later must get its own string here before
        // this compiles.
        TtsVoice.FEMALE_EN_US -> R.string.TtsVoiceFemaleEnUs
        TtsVoice.MALE_EN_US -> R.string.TtsVoiceMaleEnUs
        TtsVoice.FEMALE_EN_CA -> R.string.TtsVoiceFemaleEnCa
        TtsVoice.MALE_EN_CA -> R.string.TtsVoiceMaleEnCa
        TtsVoice.FEMALE_FR_CA -> R.string.TtsVoiceFemaleFrCa
        TtsVoice.MALE_FR_CA -> R.string.TtsVoiceMaleFrCa
    }
)
