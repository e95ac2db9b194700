/*
 * Declares the core call-control contract: placing and answering calls, holding, merging,
 * swapping, DTMF, mute, audio routing and ending calls. It also exposes call-mode queries and
 * current session state. Incoming and outgoing calls each come in two forms: a plain action, or a
 * variant that returns an android.telecom Connection, or null. Session and availability state are
 * exposed as StateFlows, which always hold a current value. callSessionInfo gives the same session
 * type for direct reads.
 */
package com.dortevik.android.asl.managers.interfaces

import android.telecom.Connection

import com.dortevik.android.asl.managers.audio.AudioRoute
import com.dortevik.android.asl.managers.call.CallSessionsInfo
import com.dortevik.android.asl.sip.SipService
import com.dortevik.android.asl.sip.models.CallAvailabilityInfo
import com.dortevik.android.asl.sip.models.CallInfoContaiter

import kotlinx.coroutines.flow.StateFlow

interface ICommonCallManager {
    fun changeTransport(transport: SipService.Transport?)
    val isAbleToPlaceCall: Boolean
    fun makeCall(number: String, isAnonymous: Boolean)
    /**
     * Returns a telecom Connection for the outgoing call, or null, instead of only starting the
     * call as makeCall does.
     */
    fun getCallConnectionAndPerformOutgoingCall(number: String, isAnonymous: Boolean): Connection?
    fun handleIncomingCall(
        remoteName: String?,
        remoteNumber: String,
        inceptionNumber: String?,
        callId: String,
        distinctiveRingtoneUrl: String?
    )

    /**
     * Returns a telecom Connection for the incoming call, or null; it takes the same parameters as
     * handleIncomingCall.
     */
    fun getCallConnectionAndConnectToIncomingCall(
        remoteName: String?,
        number: String,
        inceptionNumber: String?,
        callId: String,
        distinctiveRingtoneUrl: String?
    ): Connection?

    fun swapCalls(): Boolean
    fun mergeCallToActiveCall(callId: String): Boolean
    fun getCallById(callId: String): CallInfoContaiter?
    val sessionStatistics: String?
    val callIncomingPacketLoss: String?
    val currentCodecName: String?
    fun sendDtmf(callId: String, keyCode: Int)
    val remoteDtmf: String?
    val activeCall: CallInfoContaiter?
    fun unhold(callId: String)
    fun hold(callId: String)

    /**
     * This overload ends a call by ID with no result, while the no-argument one below returns a
     * Boolean.
     */
    fun endCall(callId: String)
    fun endCall(): Boolean
    var isMicrophoneMute: Boolean
    fun getAudioRoute(): AudioRoute?
    fun setAudioRoute(audioRoute: AudioRoute)
    val isActiveGSMCall: Boolean
    val isActiveOomaCall: Boolean
    val isInboundAndOutboundMode: Boolean
    val isInboundCallingMode: Boolean
    val isOutboundCallingMode: Boolean

    var isBackgroundModeEnabled: Boolean

    /**
     * The endOtherCalls flag lets the caller choose whether other calls end when this one is
     * answered; the one-argument overload leaves that choice to the implementation.
     */
    fun pickUp(callId: String, endOtherCalls: Boolean)
    fun pickUp(callId: String)

    val failedConnection: Connection?

    fun stop()
    fun hasActiveCall(): Boolean
    fun checkTelecomAvailability()
    fun getSipCallId(callId: String): String?
    fun hideRingingCallNotification()

    val calls: List<CallInfoContaiter?>?

    val callSessionsFlow: StateFlow<CallSessionsInfo>
    val callSessionInfo: CallSessionsInfo
    val callAvailabilityFlow: StateFlow<CallAvailabilityInfo>
}
