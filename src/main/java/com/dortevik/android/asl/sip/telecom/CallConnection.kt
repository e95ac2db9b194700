package com.dortevik.android.asl.sip.telecom

import android.net.Uri
import android.os.Build
import android.telecom.CallAudioState
import android.telecom.Connection
import android.telecom.PhoneAccount
import android.telecom.TelecomManager
import com.dortevik.android.asl.managers.audio.AudioRoute
import com.dortevik.android.asl.utils.ASLog

/**
 * The Telecom connection of one app call. Every request Telecom makes on it goes to the listener
 * with the callId; the app answers by moving the connection through its states.
 */
class CallConnection(
    val callId: String,
    val number: String,
    private val listener: ConnectionListener,
    selfManaged: Boolean
) : Connection() {

    init {
        setAddress(Uri.fromParts(PhoneAccount.SCHEME_TEL, number, null), TelecomManager.PRESENTATION_ALLOWED)
        connectionCapabilities = CAPABILITY_HOLD or CAPABILITY_SUPPORT_HOLD or CAPABILITY_MUTE
        audioModeIsVoip = true
        if (selfManaged && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            connectionProperties = PROPERTY_SELF_MANAGED
        }
    }

    /**
     * The route Telecom last reported; null until the first report.
     */
    val currentAudioRoute: AudioRoute?
        @Suppress("DEPRECATION")
        get() = callAudioState?.let { AudioRoute.fromValue(it.route) }

    override fun onAnswer() {
        ASLog.d("${LOG_TAG}onAnswer: callId = $callId")
        listener.onAnswer(callId)
    }

    override fun onAnswer(videoState: Int) {
        onAnswer()
    }

    override fun onReject() {
        ASLog.d("${LOG_TAG}onReject: callId = $callId")
        listener.onDisconnect(callId, DisconnectType.REJECT)
    }

    override fun onDisconnect() {
        ASLog.d("${LOG_TAG}onDisconnect: callId = $callId")
        listener.onDisconnect(callId, DisconnectType.DISCONNECT)
    }

    override fun onAbort() {
        ASLog.d("${LOG_TAG}onAbort: callId = $callId")
        listener.onDisconnect(callId, DisconnectType.ABORT)
    }

    override fun onHold() {
        ASLog.d("${LOG_TAG}onHold: callId = $callId")
        listener.onHold(callId)
    }

    override fun onUnhold() {
        ASLog.d("${LOG_TAG}onUnhold: callId = $callId")
        listener.onUnhold(callId)
    }

    override fun onSilence() {
        ASLog.d("${LOG_TAG}onSilence: callId = $callId")
        listener.onSilence(callId)
    }

    override fun onShowIncomingCallUi() {
        ASLog.d("${LOG_TAG}onShowIncomingCallUi: callId = $callId")
        showIncomingCallUi()
    }

    /**
     * Also called by the in-app manager, where no system service asks for the UI.
     */
    fun showIncomingCallUi() {
        listener.onShowIncomingCallUi(callId, number)
    }

    @Suppress("DEPRECATION")
    override fun onCallAudioStateChanged(state: CallAudioState?) {
        ASLog.d("${LOG_TAG}onCallAudioStateChanged: callId = $callId, state = $state")
    }

    private companion object {
        const val LOG_TAG = "CallConnection: "
    }
}
