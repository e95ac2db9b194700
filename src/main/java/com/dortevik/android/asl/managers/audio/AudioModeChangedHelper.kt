package com.dortevik.android.asl.managers.audio

import android.content.Context
import android.os.Build

/**
 * Keeps MODE_IN_COMMUNICATION in force while the media manager asks for it (during the player
 * stream), where the system can report mode changes.
 */
interface AudioModeChangedHelper {

    fun getNeedToRestoreModeInCommunicationMode(): Boolean

    fun setNeedToRestoreModeInCommunicationMode(needToRestoreModeInCommunicationMode: Boolean)

    /**
     * Unregisters from AudioManager; the helper is not used afterwards.
     */
    fun release()

    object Factory {
        /**
         * Mode-change listeners exist from Android 12; earlier versions only keep the flag.
         */
        @JvmStatic
        fun create(context: Context): AudioModeChangedHelper =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                AudioModeChangedHelperAtLeastApi31(context)
            } else {
                AudioModeChangedHelperBeforeApi31()
            }
    }
}

/**
 * Below Android 12 no mode-change callback exists, so the flag is only stored.
 */
internal class AudioModeChangedHelperBeforeApi31 : AudioModeChangedHelper {

    private var needToRestoreModeInCommunicationMode = false

    override fun getNeedToRestoreModeInCommunicationMode(): Boolean = needToRestoreModeInCommunicationMode

    override fun setNeedToRestoreModeInCommunicationMode(needToRestoreModeInCommunicationMode: Boolean) {
        this.needToRestoreModeInCommunicationMode = needToRestoreModeInCommunicationMode
    }

    override fun release() {}
}
