package com.dortevik.call

/**
 * Callbacks the native call manager invokes through JNI, one per call event. CallManagerImpl
 * passes an implementation to initNative; the names and signatures are looked up by the native
 * side, so they must not change.
 *
 * state takes the native values of [com.dortevik.callmanager.CallState] (NEW 0 .. FAILED_INVALID_ACC 7);
 * quality takes the native values of [com.dortevik.callmanager.VoiceQuality].
 */
interface OomaCallListener {
    fun onCallState(callId: String, state: Int)
    fun onMediaState(callId: String, onHold: Boolean)
    fun onCallTransferred(callId: String, isTransferred: Boolean, status: String)
    fun onCallRecordingState(callId: String, started: Boolean)
    fun onCallVoiceQuality(callId: String, quality: Int)
}
