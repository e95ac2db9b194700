package com.dortevik.callmanager

import com.dortevik.call.CallInfo

/**
 * Java-side call events, the layer above [com.dortevik.call.OomaCallListener]. CallManagerImpl
 * translates the native ints into these types; a null CallInfo means the native side reported a
 * callId the wrapper does not know.
 */
interface CallListener {
    fun onCallState(callInfo: CallInfo?)
    fun onMediaState(callId: String, onHold: Boolean)
    fun onCallTransferred(callId: String, isTransferred: Boolean, status: String)
    fun onCallRecordingState(callId: String, started: Boolean)
    fun onCallVoiceQuality(callId: String, voiceQuality: VoiceQuality)
}
