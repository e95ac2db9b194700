package com.dortevik.mobile.v2.call

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ICallManager
import com.dortevik.android.asl.sip.activeCall
import com.dortevik.android.asl.sip.isActualCallsExists
import com.dortevik.android.asl.sip.isForActiveScreen
import com.dortevik.android.asl.sip.isForDialingScreen
import com.dortevik.android.asl.sip.isRinging
import com.dortevik.android.asl.utils.ASLog
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Decides what the call activity shows: the outgoing/active call screen once a call is dialing or
 * connected, and nothing (the activity closes) once no call is left. A call that only rings is
 * shown by the incoming call screen, so this activity waits, unless it was opened by the answer
 * button of the incoming call notification: then it answers the ringing call.
 */
class CallViewModel @Inject constructor(
    private val router: CallRouter
) : ViewModel() {

    private val callManager: ICallManager
        get() = ServiceManager.getInstance().getManager("call") as ICallManager

    private var isInitialized = false
    private var isFromIncomingCallNotification = false
    private var isCallScreenShown = false

    /**
     * Service values of the active call for the automated UI tests, read on a timer thread.
     */
    val autoTestsInfo: String
        get() {
            val manager = callManager
            val sessions = manager.callSessionInfo
            val activeCall = sessions.activeCall()
            return "calls=${sessions.calls.size}" +
                ";activeCallId=${activeCall?.callId}" +
                ";callState=${activeCall?.callInfo?.callState}" +
                ";holdState=${activeCall?.callInfo?.holdState}" +
                ";codec=${manager.currentCodecName}" +
                ";packetLoss=${manager.callIncomingPacketLoss}" +
                ";remoteDtmf=${manager.remoteDtmf}"
        }

    /**
     * Runs once per view model; a recreated activity keeps the screen already shown.
     */
    fun initViewModel(isFromIncomingCallNotification: Boolean) {
        this.isFromIncomingCallNotification = isFromIncomingCallNotification
        if (isInitialized) {
            return
        }
        isInitialized = true
        if (isFromIncomingCallNotification) {
            answerRingingCall()
        }
        viewModelScope.launch {
            // The flow only signals a change; the calls are read from the call manager, whose
            // holder already has a call the flow has not published yet.
            callManager.callSessionsFlow.collect { navigateToScreen() }
        }
    }

    fun onBackPressed() {
        // Leaving the screen keeps the calls running; the ongoing call notification brings it back.
        router.closeCallScreen()
    }

    private fun answerRingingCall() {
        val ringingCall = callManager.callSessionInfo.calls.firstOrNull { it.isRinging() }
        if (ringingCall != null) {
            ASLog.d("${LOG_TAG}answerRingingCall: callId = ${ringingCall.callId}")
            callManager.pickUp(ringingCall.callId)
        }
    }

    private fun navigateToScreen() {
        val calls = callManager.callSessionInfo.calls
        ASLog.d("${LOG_TAG}navigateToScreen: calls = $calls, fromIncomingNotification = $isFromIncomingCallNotification")
        when {
            !calls.isActualCallsExists() -> router.closeCallScreen()
            calls.isForActiveScreen() || calls.isForDialingScreen() -> {
                if (!isCallScreenShown) {
                    isCallScreenShown = true
                    router.openOutgoingActiveCallScreen()
                }
            }
            else -> {
                // Only ringing calls: the incoming call screen handles them.
            }
        }
    }

    private companion object {
        const val LOG_TAG = "CallViewModel: "
    }
}
