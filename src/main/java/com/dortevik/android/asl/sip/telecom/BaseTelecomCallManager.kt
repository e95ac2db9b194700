/*
 * Keeps one CallConnection per callId, from the moment Telecom or the in-app manager asks for a
 * connection until endCall removes it; in between, setCallConnectionState looks each connection up
 * by callId and moves it through its states. Subclasses supply isSelfManaged, which every new
 * connection receives, and may override onRinging. State changes and endCall for an id that has no
 * connection only log and return.
 */
package com.dortevik.android.asl.sip.telecom

import android.content.Context
import android.telecom.Connection
import android.telecom.DisconnectCause
import com.dortevik.android.asl.utils.ASLog
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps the connections by callId and moves them through their states; subclasses decide how calls
 * reach Telecom and how audio is routed.
 */
abstract class BaseTelecomCallManager(protected val context: Context) : TelecomCallManager {

    /**
     * A concurrent map, so lookups and removals made from different threads need no extra locking;
     * an entry lives from createNewCallConnection until endCall.
     */
    protected val connections: MutableMap<String, CallConnection> = ConcurrentHashMap()

    /**
     * Handed to each new CallConnection; true marks it self-managed on Android 8 and later.
     */
    protected abstract val isSelfManaged: Boolean

    override fun createNewCallConnection(
        callId: String,
        number: String,
        accountData: AccountData,
        listener: ConnectionListener
    ): Connection {
        ASLog.d("${LOG_TAG}createNewCallConnection: callId = $callId, account = ${accountData.sipLogin}")
        val connection = CallConnection(callId, number, listener, isSelfManaged)
        // A second connection for the same callId replaces the first in the map.
        connections[callId] = connection
        return connection
    }

    /**
     * A null cause is reported as DisconnectCause.ERROR.
     */
    override fun createFailedCallConnection(disconnectCause: DisconnectCause?): Connection =
        Connection.createFailedConnection(disconnectCause ?: DisconnectCause(DisconnectCause.ERROR))

    override fun setCallConnectionState(callId: String, state: CallConnectionState) {
        val connection = connections[callId]
        // For example, a state change that arrives after endCall for that id lands here.
        if (connection == null) {
            ASLog.e("${LOG_TAG}setCallConnectionState: no connection for callId = $callId, state = $state")
            return
        }
        ASLog.d("${LOG_TAG}setCallConnectionState: callId = $callId, state = $state")
        when (state) {
            CallConnectionState.RINGING -> onRinging(connection)
            CallConnectionState.DIALING -> connection.setDialing()
            CallConnectionState.ACTIVE -> connection.setActive()
            CallConnectionState.ON_HOLD -> connection.setOnHold()
        }
    }

    /**
     * Hook for ringing; the in-app manager overrides it to also ask for the incoming-call UI.
     */
    protected open fun onRinging(connection: CallConnection) {
        connection.setRinging()
    }

    override fun endCall(callId: String, reason: EndCallReason) {
        // Removing before disconnecting means a repeated endCall for the same id finds nothing and
        // returns early.
        val connection = connections.remove(callId)
        if (connection == null) {
            ASLog.d("${LOG_TAG}endCall: no connection for callId = $callId")
            return
        }
        ASLog.d("${LOG_TAG}endCall: callId = $callId, reason = $reason")
        // Disconnected with the mapped cause (LOCAL or REJECTED) before destroy releases the
        // connection.
        connection.setDisconnected(reason.toDisconnectCause())
        connection.destroy()
    }

    private companion object {
        const val LOG_TAG = "TelecomCallManager: "
    }
}
