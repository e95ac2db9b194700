/*
 * Converts between the UI's MediaState and the audio layer's MediaOutput and picks an AudioManager
 * stream for an output. The mapping is lossy: both headset outputs become BLUETOOTH, which maps
 * back only to OUTPUT_BLUETOOTH_HEADSET, and a null or unmatched state becomes OUTPUT_NONE.
 */
package com.dortevik.mobile.ui.base.media

import android.media.AudioManager

import com.dortevik.android.asl.managers.audio.IMediaManager.MediaOutput

class MediaHelper {

    fun getMediaOutput(mediaState: MediaState?): MediaOutput {
        return when(mediaState) {
            MediaState.PHONE -> MediaOutput.OUTPUT_PHONE
            MediaState.SPEAKER -> MediaOutput.OUTPUT_SPEAKER
            MediaState.BLUETOOTH -> MediaOutput.OUTPUT_BLUETOOTH_HEADSET
            else -> MediaOutput.OUTPUT_NONE
        }
    }

    /**
     * OUTPUT_NONE and any value not listed fall to NONE.
     */
    fun getMediaState(mediaOutput: MediaOutput): MediaState {
        return when(mediaOutput) {
            MediaOutput.OUTPUT_PHONE -> MediaState.PHONE
            MediaOutput.OUTPUT_SPEAKER -> MediaState.SPEAKER
            MediaOutput.OUTPUT_BLUETOOTH_HEADSET, MediaOutput.OUTPUT_WIRE_HEADSET -> MediaState.BLUETOOTH
            else -> MediaState.NONE
        }
    }

    /**
     * The when has no else branch, so adding a MediaOutput constant fails compilation here until
     * it is mapped. OUTPUT_NONE yields Int.MIN_VALUE, which is not a stream, so callers must check
     * for it.
     */
    @Suppress("DEPRECATION")
    fun getVolumeStream(mediaOutput: MediaOutput): Int {
        return when(mediaOutput) {
            MediaOutput.OUTPUT_NONE -> Int.MIN_VALUE
            MediaOutput.OUTPUT_PHONE, MediaOutput.OUTPUT_BLUETOOTH_HEADSET,
                MediaOutput.OUTPUT_WIRE_HEADSET -> AudioManager.STREAM_VOICE_CALL
            MediaOutput.OUTPUT_SPEAKER -> AudioManager.STREAM_MUSIC
        }
    }
}
