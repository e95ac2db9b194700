/*
 * Defines the app-facing call control API: an init taking SIP settings and app-level listeners,
 * then operations on calls identified by callId strings, plus queries returning CallInfo records.
 */
package com.dortevik.callmanager

import com.dortevik.call.CallInfo

interface CallManagerWrapper {
    /**
     * Takes CallManagerListener and CallListener, not the listener types initNative expects.
     */
    fun init(
        sipUserName: String,
        sipPassword: String,
        sipServer: String,
        sipRealm: String,
        sipDomain: String,
        sipDisplayName: String,
        sipUserAgent: String,
        workableDirPath: String,
        tx_level: Float,
        internationalPrefix: String,
        currentCountryCode: String,
        anonymousNumberPrefix: String,
        nameservers: MutableList<String>,
        stunServers: MutableList<String>,
        call_recording_enabled: Boolean,
        disable_transport_security: Boolean,
        pjsip_log_lvl: Int,
        callManagerListener: CallManagerListener,
        callListener: CallListener,
        cslBridge: CallManagerCSLBridge
    )

    fun release()
    fun isStarted(): Boolean
    fun getSipCallId(callId: String): String
    /**
     * Parameter order is callId then number, the reverse of the native makeCall, and it returns a
     * String where the native returns Boolean.
     */
    fun makeCall(callId: String, number: String): String
    /**
     * Matches the native handlePush(fromNumber, callId) in shape, again with the two strings in
     * the opposite order.
     */
    fun handleIncomingCall(callId: String, number: String): String
    fun answerCall(callId: String)
    fun hold(callId: String)
    fun unhold(callId: String)
    fun decline(callId: String)
    fun hangUp(callId: String)
    fun hangUpAll()
    fun transfer(callId: String, number: String)
    fun transferCallAttended(callId: String, attendedCallId: String)
    fun mergeCall(activeCallId: String, callId: String)
    fun getCallInfo(callId: String): CallInfo?
    fun getAllCalls(): List<CallInfo>
    fun sendDtmf(callId: String, dtmf: String)
    fun mute()
    fun unmute()
    fun setSoundDeviceEnabled(enabled: Boolean)
    fun networkChanged(networkAvailable: Boolean)
}
