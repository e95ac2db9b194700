/*
 * Telecom asks here for the Connection of each call that was registered on the self-managed
 * account. Both create methods read the number and flags from the ConnectionRequest, look up the
 * call manager under "call" in ServiceManager and return whatever connection it builds. A missing
 * request part, a missing manager, a null result or an IllegalArgumentException each produce a
 * failed connection instead of an exception. The failure callbacks only log, and the outgoing one
 * also posts an event.
 */
package com.dortevik.android.asl.sip.telecom

import android.telecom.Connection
import android.telecom.ConnectionRequest
import android.telecom.ConnectionService
import android.telecom.DisconnectCause
import android.telecom.PhoneAccountHandle
import com.dortevik.android.asl.events.CallAttemptNotPermittedByTelecom
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ICommonCallManager
import com.dortevik.android.asl.utils.ASLog

/**
 * Serves the self-managed phone account: Telecom asks here for the connection of each call placed
 * through SelfManagedTelecomCallManager, and the call manager creates it and starts the SIP side.
 * Telecom calls these methods on the main thread.
 */
class CallConnectionService : ConnectionService() {

    /**
     * Looked up on each access, never cached; null when nothing is registered under "call" or it
     * is not an ICommonCallManager.
     */
    private val callManager: ICommonCallManager?
        get() = ServiceManager.getInstance().getManager("call") as? ICommonCallManager

    override fun onCreateOutgoingConnection(
        connectionManagerPhoneAccount: PhoneAccountHandle?,
        request: ConnectionRequest?
    ): Connection {
        // The tel: URI built by placeOutgoingCall carries the number as its scheme-specific part,
        // so tel:1001 gives "1001".
        val number = request?.address?.schemeSpecificPart
        // A missing flag or missing extras both count as not anonymous.
        val isAnonymous = request?.extras?.getBoolean(TelecomExtras.EXTRA_IS_ANONYMOUS, false) ?: false
        ASLog.d("${LOG_TAG}onCreateOutgoingConnection: number = $number, isAnonymous = $isAnonymous")
        val manager = callManager
        // Telecom needs a Connection back, so a missing manager or empty number yields a failed
        // one instead of an exception.
        if (manager == null || number.isNullOrEmpty()) {
            return failedConnection(manager)
        }
        return try {
            // A null connection from the manager also becomes a failed connection.
            manager.getCallConnectionAndPerformOutgoingCall(number, isAnonymous) ?: failedConnection(manager)
        } catch (e: IllegalArgumentException) {
            // Thrown when there is no current account to place the call for.
            ASLog.e("${LOG_TAG}onCreateOutgoingConnection: unable to create connection", e)
            failedConnection(manager)
        }
    }

    override fun onCreateIncomingConnection(
        connectionManagerPhoneAccount: PhoneAccountHandle?,
        request: ConnectionRequest?
    ): Connection {
        // Without extras there is no callId, so the request fails at once.
        val extras = request?.extras ?: return failedConnection(callManager)
        val callId = extras.getString(TelecomExtras.EXTRA_CALL_ID)
        // The number extra is preferred; the request address is the fallback.
        val number = extras.getString(TelecomExtras.EXTRA_NUMBER) ?: request.address?.schemeSpecificPart
        ASLog.d("${LOG_TAG}onCreateIncomingConnection: callId = $callId, number = $number")
        val manager = callManager
        // All three of manager, callId and number are required; any one missing fails the request.
        if (manager == null || callId.isNullOrEmpty() || number.isNullOrEmpty()) {
            return failedConnection(manager)
        }
        return try {
            // A missing inception number is passed as an empty string; remote name and ringtone
            // URL may stay null.
            manager.getCallConnectionAndConnectToIncomingCall(
                extras.getString(TelecomExtras.EXTRA_REMOTE_NAME),
                number,
                extras.getString(TelecomExtras.EXTRA_INCEPTION_NUMBER) ?: "",
                callId,
                extras.getString(TelecomExtras.EXTRA_RINGTONE_URL)
            ) ?: failedConnection(manager)
        } catch (e: IllegalArgumentException) {
            ASLog.e("${LOG_TAG}onCreateIncomingConnection: unable to create connection, callId = $callId", e)
            failedConnection(manager)
        }
    }

    /**
     * Telecom refused the outgoing call after accepting the request (for example during an
     * emergency call); the user is told the same way as for an immediate refusal.
     */
    override fun onCreateOutgoingConnectionFailed(
        connectionManagerPhoneAccount: PhoneAccountHandle?,
        request: ConnectionRequest?
    ) {
        ASLog.e("${LOG_TAG}onCreateOutgoingConnectionFailed: number = ${request?.address?.schemeSpecificPart}")
        ServiceManager.getInstance().eventBus.post(CallAttemptNotPermittedByTelecom())
    }

    override fun onCreateIncomingConnectionFailed(
        connectionManagerPhoneAccount: PhoneAccountHandle?,
        request: ConnectionRequest?
    ) {
        // Unlike the outgoing case, no event is posted; only the callId from the request extras is
        // logged.
        ASLog.e(
            "${LOG_TAG}onCreateIncomingConnectionFailed: callId = " +
                "${request?.extras?.getString(TelecomExtras.EXTRA_CALL_ID)}"
        )
    }

    /**
     * The manager's own failed connection is preferred; without a manager, or when it returns
     * null, an ERROR connection is built here.
     */
    private fun failedConnection(manager: ICommonCallManager?): Connection =
        manager?.failedConnection ?: Connection.createFailedConnection(DisconnectCause(DisconnectCause.ERROR))

    private companion object {
        const val LOG_TAG = "CallConnectionService: "
    }
}
