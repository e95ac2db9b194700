/*
 * State of the audio route button: whether it works and the device shown.
 */
package com.dortevik.mobile.v2.call.callstate

data class AudioButtonState(
    val isEnabled: Boolean,
    val audioDevice: AudioDevice
)
