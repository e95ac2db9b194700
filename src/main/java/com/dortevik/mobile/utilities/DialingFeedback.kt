package com.dortevik.mobile.utilities

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import com.dortevik.android.asl.utils.ASLog

/**
 * The sound (and optionally a short vibration) a dial key gives when pressed. Tones follow the
 * system "dial pad tones" setting and are silent while the ringer is silent or on vibrate.
 * [resume] must be called before use and [pause] when the screen goes away.
 */
class DialingFeedback(activity: Activity?, private val vibrate: Boolean) {

    private val context: Context? = activity?.applicationContext
    private var toneGenerator: ToneGenerator? = null
    private var isToneEnabled = false

    fun resume() {
        val context = context ?: return
        isToneEnabled = Settings.System.getInt(
            context.contentResolver, Settings.System.DTMF_TONE_WHEN_DIALING, 1
        ) == 1
        if (isToneEnabled && toneGenerator == null) {
            toneGenerator = try {
                ToneGenerator(AudioManager.STREAM_DTMF, TONE_VOLUME)
            } catch (e: RuntimeException) {
                ASLog.e("DialingFeedback: unable to create the tone generator: $e")
                null
            }
        }
    }

    fun pause() {
        toneGenerator?.release()
        toneGenerator = null
    }

    /**
     * [tone] is a ToneGenerator.TONE_DTMF_* constant.
     */
    fun giveFeedback(tone: Int) {
        val context = context ?: return
        if (isToneEnabled && isRingerAudible(context)) {
            toneGenerator?.startTone(tone, TONE_LENGTH_MS)
        }
        if (vibrate) {
            val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            vibrator?.vibrate(VibrationEffect.createOneShot(VIBRATION_MS, VibrationEffect.DEFAULT_AMPLITUDE))
        }
    }

    private fun isRingerAudible(context: Context): Boolean {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return false
        return audioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL
    }

    private companion object {
        const val TONE_VOLUME = 80
        const val TONE_LENGTH_MS = 150
        const val VIBRATION_MS = 20L
    }
}
