/*
 * Declares the JNI entry points into the native CallManager library: library loading, an
 * initNative call that hands SIP settings and three callback objects to native code, and call
 * operations addressed by callId strings.
 */
package com.dortevik.callmanager

import com.dortevik.call.OomaCallListener

class CallManagerNativeWrapper {

    companion object {
        @JvmStatic
        external fun isDebugBuild(): Boolean

        /**
         * Runs in the class's static initializer, so all three libraries are loaded before any
         * external method is used; crypto and ssl load before CallManager, and a missing library
         * throws UnsatisfiedLinkError.
         */
        init {
            System.loadLibrary("crypto")
            System.loadLibrary("ssl")
            System.loadLibrary("CallManager")
        }
    }

    /**
     * Returns a Boolean success flag; listener receives registration and incoming-call events, and
     * cslBridge receives debug log lines.
     */
    external fun initNative(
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
        listener: CallManagerNativeListener,
        callListener: OomaCallListener,
        cslBridge: CallManagerCSLBridge
    ): Boolean

    external fun releaseNative()
    external fun isStarted(): Boolean
    external fun getSipCallId(callId: String): String
    external fun makeCall(number: String, callId: String): Boolean
    external fun handlePush(fromNumber: String, callId: String): Boolean
    external fun answerCall(callId: String)
    external fun hold(callId: String)
    external fun unhold(callId: String)
    external fun decline(callId: String)
    external fun hangup(callId: String)
    external fun transfer(callId: String, number: String)
    external fun transferCallAttended(callId: String, dstCallId: String)
    external fun mergeCall(callId: String, dstCallId: String)
    external fun sendDtmf(callId: String, dtmf: String)
    external fun mute()
    external fun unmute()
    external fun setSoundDeviceEnabled(enabled: Boolean)

    external fun networkChanged(networkAvailable: Boolean)
}
