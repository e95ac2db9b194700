package com.dortevik.callmanager

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.dortevik.call.CallInfo
import com.dortevik.call.OomaCallListener
import java.util.Timer
import kotlin.concurrent.schedule

private const val TAG = "CallManagerImpl"

/**
 * Keeps a CallInfo per callId in oomaCalls, mirrors native call state into it, and defers answer
 * and decline requests made before the native layer reports CONNECTING.
 */
class CallManagerImpl(private val nativeWrapper: CallManagerNativeWrapper) : CallManagerWrapper, CallManagerNativeListener {

    private var started = false
    /**
     * Assigned in init after initNative returns; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var callManagerListener: CallManagerListener
    private val oomaCalls: MutableMap<String, CallInfo> = mutableMapOf()
    /**
     * Holds at most one pending action per callId, so a later request replaces an earlier one. It
     * is cleared on disconnect or failure, or by the next state change.
     */
    private val pendingCallActions: MutableMap<String, PendingAction> = mutableMapOf()
    private var internalCallListener: OomaCallListener? = null
    private var externalCallListener: CallListener? = null

    override fun init(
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
    ) {
        // The native layer gets the internal listener, so every call state passes through
        // oomaCalls and pendingCallActions before callListener sees it.
        val listener = InternalCallListener(callListener)
        nativeWrapper.initNative(
            sipUserName,
            sipPassword,
            sipServer,
            sipRealm,
            sipDomain,
            sipDisplayName,
            sipUserAgent,
            workableDirPath,
            tx_level,
            internationalPrefix,
            currentCountryCode,
            anonymousNumberPrefix,
            nameservers,
            stunServers,
            call_recording_enabled,
            disable_transport_security,
            pjsip_log_lvl,
            this,
            listener,
            cslBridge
        )
        started = true
        this.callManagerListener = callManagerListener
        this.externalCallListener = callListener
        this.internalCallListener = listener
    }

    override fun isStarted(): Boolean = started

    override fun onRegState(registered: Boolean, errorCode: Int, errorDescription: String?) {
        Log.d(
            TAG,
            "onRegState: registered: $registered, errorCode: $errorCode, errorDescription: $errorDescription"
        )
        callManagerListener.onRegState(registered, errorCode, errorDescription)
    }

    override fun onNewIncomingCall(callId: String?, phoneNumber: String?, callerName: String?, sipInceptionNum: String?) {
        Log.d(TAG, "onNewIncomingCall to $phoneNumber")
        callManagerListener.onNewIncomingCall(callId, phoneNumber, callerName, sipInceptionNum)
    }

    override fun makeCall(callId: String, number: String): String {
        val callInfo = CallInfo().apply {
            this.callID = callId
            this.callType = CallType.OUTGOING
            this.remoteNumber = number
            this.callState = CallState.NEW
        }
        // Stored before the native request so state callbacks for this callId already find the
        // entry. On failure the listener gets FAILED, the entry is dropped, and the caller
        // receives "" instead of callId.
        oomaCalls[callId] = callInfo
        if (nativeWrapper.makeCall(number, callId)) {
            startTimerToCompleteCall(callId)
            return callId
        } else {
            notifyCallFailed(callInfo)
            oomaCalls.remove(callId)
            return ""
        }
    }

    override fun handleIncomingCall(callId: String, number: String): String {
        val callInfo = CallInfo().apply {
            this.callID = callId
            this.callType = CallType.INCOMING
            this.remoteNumber = number
            this.callState = CallState.NEW
        }
        // Same contract as makeCall, but started through handlePush.
        oomaCalls[callId] = callInfo
        if (nativeWrapper.handlePush(number, callId)) {
            startTimerToCompleteCall(callId)
            return callId
        } else {
            notifyCallFailed(callInfo)
            oomaCalls.remove(callId)
            return ""
        }
    }

    private fun notifyCallFailed(callInfo: CallInfo) {
        Log.w(TAG, "notifyCallFailed callState - ${callInfo.callID}")
        with(callInfo) {
            callState = CallState.FAILED
        }
        externalCallListener?.onCallState(callInfo)
    }

    private fun startTimerToCompleteCall(callId: String) {
        // completes the call after 20 seconds if it is still not established
        val handler = Handler(Looper.getMainLooper())
        // Posted on the main looper and never cancelled. If the call has ended by then, its entry
        // is gone and the runnable does nothing. 20000 ms = 20 s.
        handler.postDelayed(CompleteCallRunnable(callId), 20000)
    }

    inner class CompleteCallRunnable(val callId: String) : Runnable {
        override fun run() {
            completeCallAfterDelayIfNeeded(callId)
        }
    }

    /**
     * Only NEW, PENDING_CONNECTED and INVALID count as not established. The entry stays in
     * oomaCalls as DISCONNECTED, and nothing is sent to native.
     */
    private fun completeCallAfterDelayIfNeeded(callId: String) {
        val oomaCallInfo = oomaCalls[callId]
        oomaCallInfo?.let {
            Log.d(TAG, "completeCallAfterDelayIfNeeded callState - ${it.callState}")
            if (it.callState == CallState.NEW || it.callState == CallState.PENDING_CONNECTED || it.callState == CallState.INVALID) {
                with(it) {
                    callState = CallState.DISCONNECTED
                }
                externalCallListener?.onCallState(oomaCallInfo)
            }
        }
    }

    override fun release() {
        nativeWrapper.releaseNative()
        started = false
        // Calls still in oomaCalls stay there. InternalCallListener keeps its own callListener, so
        // native call callbacks are still forwarded after release.
        externalCallListener = null
    }

    override fun getSipCallId(callId: String) = nativeWrapper.getSipCallId(callId)

    override fun hold(callId: String) = nativeWrapper.hold(callId)

    override fun unhold(callId: String) = nativeWrapper.unhold(callId)

    override fun transfer(callId: String, number: String) = nativeWrapper.transfer(callId, number)

    override fun transferCallAttended(callId: String, attendedCallId: String) = nativeWrapper.transferCallAttended(callId, attendedCallId)

    override fun mergeCall(activeCallId: String, callId: String) = nativeWrapper.mergeCall(activeCallId, callId)

    override fun hangUp(callId: String) = nativeWrapper.hangup(callId)

    /**
     * CONNECTED calls are hung up and all others declined. A NEW or PENDING_CONNECTED call is then
     * only marked for a deferred decline.
     */
    override fun hangUpAll() {
        oomaCalls.forEach {
            if (it.value.callState == CallState.CONNECTED) {
                hangUp(it.value.callID)
            } else {
                decline(it.value.callID)
            }
        }
    }

    /**
     * Unknown callIds are ignored. Before CONNECTING, the decline is recorded and the listener is
     * told DISCONNECTED at once; the native decline follows when CONNECTING arrives.
     */
    override fun decline(callId: String) {
        Log.d(TAG, "start of  decline:  $callId ")

        oomaCalls[callId]?.apply {
            if (setOf(CallState.NEW, CallState.PENDING_CONNECTED).contains(this.callState)){
                Log.d(TAG, " set pending decline:  $callId ")
                pendingCallActions[callId] = PendingAction.DECLINE
                this.callState = CallState.DISCONNECTED
                externalCallListener?.onCallState(this.copy())

            } else {
                Log.d(TAG, "decline: $callId ")
                nativeWrapper.decline(callId)
            }

        }
    }

    /**
     * Unknown callIds are ignored. A NEW call becomes PENDING_CONNECTED and the native answer
     * waits for CONNECTING. Any other state, even PENDING_CONNECTED, answers natively at once.
     */
    override fun answerCall(callId: String) {
        Log.d(TAG, "java answerCall for callId $callId total call ${oomaCalls.size}")
        oomaCalls.entries.forEach{
            Log.d(TAG, "java answerCall: present call ${it.key} int id ${it.value.callID} state ${it.value.callState}")
        }
        oomaCalls[callId]?.apply {
            if (this.callState == CallState.NEW) {
                Log.d(TAG, "java answerCall: call is NEW, adding pending action")
                pendingCallActions[callId] = PendingAction.ANSWER
                this.callState = CallState.PENDING_CONNECTED
                Log.d(TAG, "call is NEW, adding pending action, notifying listener")
                externalCallListener?.onCallState(this.copy())
            } else {
                Log.d(TAG, "java answerCall: answer: $callId ")
                nativeWrapper.answerCall(callId)
            }
        }
        Log.d(TAG, "java answerCall: $callId done")
    }

    override fun sendDtmf(callId: String, dtmf: String) = nativeWrapper.sendDtmf(callId, dtmf)

    override fun getCallInfo(callId: String) = oomaCalls[callId]

    /**
     * Returns a new list holding the same CallInfo instances as oomaCalls, so later state changes
     * show through.
     */
    override fun getAllCalls() = oomaCalls.values.map { it }

    override fun mute() = nativeWrapper.mute()

    override fun unmute() = nativeWrapper.unmute()

    override fun setSoundDeviceEnabled(enabled: Boolean) = nativeWrapper.setSoundDeviceEnabled(enabled)

    override fun networkChanged(networkAvailable: Boolean) = nativeWrapper.networkChanged(networkAvailable)

    /**
     * This externalCallListener is the constructor parameter and shadows the outer property, so
     * release() does not silence it.
     */
    inner class InternalCallListener(private val externalCallListener: CallListener) : OomaCallListener {
        override fun onCallState(callId: String, state: Int) {
            Log.d(TAG, "onCallState state = $state, callId = $callId")
            val callInfo = getCallInfo(callId)
            // Repeated states are dropped. For an unknown callId, callInfo is null, nothing is
            // stored, and the listener receives null.
            if (callInfo?.callState?.value == state) return

            // FAILED is reported as DISCONNECTED. The entry and any pending action are removed
            // after the listener is notified.
            if (state == CallState.DISCONNECTED.value || state == CallState.FAILED.value) {
                callInfo?.callState = CallState.DISCONNECTED
                externalCallListener.onCallState(callInfo?.copy())
                callInfo?.also { oomaCalls.remove(it.callID) }
                pendingCallActions.remove(callId)

            } else {
                // An answered call keeps PENDING_CONNECTED on CONNECTING, so the 20 s timer still
                // treats it as not established.
                if (state == CallState.CONNECTING.value && callInfo?.callState == CallState.PENDING_CONNECTED) {
                    callInfo.callState = CallState.PENDING_CONNECTED
                } else {
                    callInfo?.setCallStateInt(state)
                }

                // A pending action is consumed by the first state change after it was recorded and
                // replaces that notification. It only acts when that state is CONNECTING.
                if (pendingCallActions.containsKey(callId)) {
                    runPendingActions(callId, state)
                    pendingCallActions.remove(callId)
                } else {
                    externalCallListener.onCallState(callInfo?.copy())
                }
            }
        }

        override fun onMediaState(callId: String, onHold: Boolean) {
            Log.d(TAG, "onMediaState onHold = $onHold, callId = $callId")
            val callInfo = getCallInfo(callId)
            // Hold state is stored before forwarding; unknown callIds are still forwarded.
            callInfo?.setHoldState(onHold)
            externalCallListener.onMediaState(callId, onHold)
        }

        override fun onCallTransferred(callId: String, isTransferred: Boolean, status: String) {
            Log.d(TAG, "onCallTransferred isTransferred = $isTransferred, status = $status, callId = $callId")
            externalCallListener.onCallTransferred(callId, isTransferred, status)
        }

        override fun onCallRecordingState(callId: String, started: Boolean) {
            Log.d(TAG, "onCallRecordingState started = $started, callId = $callId")
            externalCallListener.onCallRecordingState(callId, started)
        }

        override fun onCallVoiceQuality(callId: String, quality: Int) {
            Log.d(TAG, "onCallVoiceQuality quality = $quality, callId = $callId")
            val voiceQuality = VoiceQuality.fromValue(quality)
            externalCallListener.onCallVoiceQuality(callId, voiceQuality)
        }

        private fun runPendingActions(callId: String, state: Int) {
            when (pendingCallActions[callId]) {
                PendingAction.DECLINE -> {
                    if (state == CallState.CONNECTING.value) {
                        Log.d(TAG, "pending decline $callId ")
                        // The task runs on the Timer's own thread after 5 ms, not on the thread
                        // delivering this callback.
                        val timer = Timer()
                        // the decline runs shortly after the pending action has been removed
                        timer.schedule(5) {
                            this@CallManagerImpl.decline(callId)
                        }
                    }
                }
                PendingAction.ANSWER -> {
                    if (state == CallState.CONNECTING.value) {
                        Log.d(TAG, "pending answer $callId ")
                        // Resolves to CallManagerImpl.answerCall. The call is PENDING_CONNECTED
                        // rather than NEW, so it goes straight to the native answer.
                        answerCall(callId)
                    }
                }
                else -> {}
            }
        }
    }
}
