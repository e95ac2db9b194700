package com.dortevik.android.asl.managers.interfaces

import com.dortevik.callmanager.VoiceQuality

/**
 * Receives the call state changes the SIP stack reports outside the call state itself.
 */
interface PjSipPublisher {
    fun publishHoldState(callId: String, isHold: Boolean)
    fun publishAudioQuality(callId: String, voiceQuality: VoiceQuality)
}
