/*
 * On API 31 and newer, watches audio mode changes on the main executor and forces the mode back to
 * MODE_IN_COMMUNICATION whenever the restore flag is set. The listener is registered in init and
 * stays registered until release is called.
 */
package com.dortevik.android.asl.managers.audio

import android.content.Context
import android.media.AudioManager
import android.media.AudioManager.OnModeChangedListener
import android.os.Build.VERSION_CODES

import androidx.annotation.RequiresApi

import com.dortevik.android.asl.utils.ASLog

@RequiresApi(VERSION_CODES.S)
internal class AudioModeChangedHelperAtLeastApi31(private val context: Context) : AudioModeChangedHelper {

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * Set by callers through the setter and read by the listener on the main executor; it is false
     * until set.
     */
    private var needToRestoreModeInCommunicationMode = false

    /**
     * Runs on the context's main executor on each mode change and reads the flag at that moment.
     */
    private val onModeChangedListener = OnModeChangedListener { mode ->
        ASLog.d("AudioModeChangedHelper onModeChanged: $mode")
        if (getNeedToRestoreModeInCommunicationMode()) {
            audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        }
    }

    init {
        audioManager.addOnModeChangedListener(
            context.mainExecutor,
            onModeChangedListener
        )
    }

    override fun getNeedToRestoreModeInCommunicationMode(): Boolean {
        return needToRestoreModeInCommunicationMode
    }

    override fun setNeedToRestoreModeInCommunicationMode(needToRestoreModeInCommunicationMode: Boolean) {
        this.needToRestoreModeInCommunicationMode = needToRestoreModeInCommunicationMode
    }

    override fun release() {
        audioManager.removeOnModeChangedListener(onModeChangedListener)
    }
}
