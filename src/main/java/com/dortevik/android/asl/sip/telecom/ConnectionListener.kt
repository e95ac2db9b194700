package com.dortevik.android.asl.sip.telecom

/**
 * Requests Telecom makes on a call connection, each keyed by the app's callId.
 */
interface ConnectionListener {
    fun onAnswer(callId: String)

    /**
     * A self-managed incoming call asks the app to show its own incoming-call UI.
     */
    fun onShowIncomingCallUi(callId: String, number: String)
    fun onDisconnect(callId: String, disconnectType: DisconnectType)
    fun onSilence(callId: String)
    fun onHold(callId: String)
    fun onUnhold(callId: String)
}
