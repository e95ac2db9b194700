package com.dortevik.android.asl.sip

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.dortevik.android.asl.events.CallTransferResultEvent
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.PjSipPublisher
import com.dortevik.android.asl.sip.models.CallInfoContaiter
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.call.CallInfo
import com.dortevik.callmanager.CallListener
import com.dortevik.callmanager.CallState
import com.dortevik.callmanager.VoiceQuality
import java.util.concurrent.ConcurrentHashMap

/**
 * Turns native call events into the app's broadcasts and publisher calls. Native callbacks may
 * arrive on any thread: states and media changes leave as broadcasts (handled on the main thread by
 * SipCallBroadcastReceiver), and the publisher calls are posted to the main thread as well.
 */
class CallStateReceiver(context: Context) : CallListener {

    private val context: Context = context.applicationContext
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * When each call connected, on the elapsed-realtime clock (the review and the call timer count
     * from it); every state of the call carries it until the call ends.
     */
    private val connectionTimes: MutableMap<String, Long> = ConcurrentHashMap()

    /**
     * The call manager registered as "call" is the AbsCallManager, which publishes hold state and
     * quality to its flows.
     */
    private val publisher: PjSipPublisher?
        get() = ServiceManager.getInstance().getManager("call") as? PjSipPublisher

    override fun onCallState(callInfo: CallInfo?) {
        // A state for a callId the wrapper does not know carries no call to report.
        if (callInfo == null) {
            ASLog.w("${LOG_TAG}onCallState: unknown call, nothing to broadcast")
            return
        }
        ASLog.d("${LOG_TAG}onCallState: callId = ${callInfo.callID}, state = ${callInfo.callState}")
        val callId = callInfo.callID
        if (callInfo.callState == CallState.CONNECTED) {
            connectionTimes.putIfAbsent(callId, SystemClock.elapsedRealtime())
        }
        val isEnded = callInfo.callState == CallState.DISCONNECTED || callInfo.callState == CallState.FAILED
        val connectionTime = if (isEnded) connectionTimes.remove(callId) else connectionTimes[callId]
        StateBroadcastHelper.broadcastCallStateIntent(context, CallInfoContaiter(callInfo).apply {
            connectionTime?.let { setConnectionTime(it) }
        })
    }

    override fun onMediaState(callId: String, onHold: Boolean) {
        ASLog.d("${LOG_TAG}onMediaState: callId = $callId, onHold = $onHold")
        mainHandler.post { publisher?.publishHoldState(callId, onHold) }
        StateBroadcastHelper.broadcastMediaStateIntent(context, onHold)
    }

    override fun onCallTransferred(callId: String, isTransferred: Boolean, status: String) {
        ASLog.d("${LOG_TAG}onCallTransferred: callId = $callId, isTransferred = $isTransferred, status = $status")
        ServiceManager.getInstance().eventBus.post(CallTransferResultEvent(callId, isTransferred))
        StateBroadcastHelper.broadcastTransferStateIntent(context)
    }

    /**
     * Recording itself is driven through the web API; the native report is only logged.
     */
    override fun onCallRecordingState(callId: String, started: Boolean) {
        ASLog.d("${LOG_TAG}onCallRecordingState: callId = $callId, started = $started")
    }

    override fun onCallVoiceQuality(callId: String, voiceQuality: VoiceQuality) {
        ASLog.d("${LOG_TAG}onCallVoiceQuality: callId = $callId, voiceQuality = $voiceQuality")
        mainHandler.post { publisher?.publishAudioQuality(callId, voiceQuality) }
        // Poor quality means packet loss on the media stream; the receiver raises the bad-audio
        // notice for it.
        if (voiceQuality == VoiceQuality.POOR) {
            StateBroadcastHelper.broadcastPkgLossIntent(context)
        }
    }

    companion object {
        private const val LOG_TAG = "CallStateReceiver: "
    }
}
