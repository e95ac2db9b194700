package com.dortevik.host

import android.os.Bundle
import android.telecom.CallAudioState
import android.telecom.Connection
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowConnection
import org.robolectric.shadows.ShadowTelecomManager
import org.robolectric.shadows.ShadowTelecomManager.IncomingCallRecord
import org.robolectric.shadows.ShadowTelecomManager.OutgoingCallRecord

/**
 * The phone's Telecom as Android answers, where Robolectric's differs: an incoming call is
 * permitted unless an emergency call is in progress (Robolectric has no Telecom service to ask and
 * always says no), and the connection service gets the extras that the app gave for the call
 * (Robolectric hands on the whole request). Registered in robolectric.properties.
 */
@Implements(TelecomManager::class)
class ShadowTelecom : ShadowTelecomManager() {
    @Implementation
    protected fun isIncomingCallPermitted(phoneAccountHandle: PhoneAccountHandle?): Boolean =
        phoneAccountHandle != null && !isInEmergencyCall()

    /** Telecom reports the route of a connection that it takes (the earpiece) to the connection. */
    override fun allowOutgoingCall(call: OutgoingCallRecord): Connection? =
        super.allowOutgoingCall(call)?.also { ShadowCallConnection.report(it, CallAudioState.ROUTE_EARPIECE) }

    override fun allowIncomingCall(call: IncomingCallRecord): Connection? =
        super.allowIncomingCall(call)?.also { ShadowCallConnection.report(it, CallAudioState.ROUTE_EARPIECE) }

    @Implementation
    override fun addNewIncomingCall(phoneAccount: PhoneAccountHandle?, extras: Bundle?) {
        val callExtras = extras?.getBundle(TelecomManager.EXTRA_INCOMING_CALL_EXTRAS)?.let { Bundle(it) }
        callExtras?.putParcelable(TelecomManager.EXTRA_INCOMING_CALL_ADDRESS,
            extras.getParcelable(TelecomManager.EXTRA_INCOMING_CALL_ADDRESS))
        super.addNewIncomingCall(phoneAccount, callExtras ?: extras)
    }
}

/**
 * A Telecom connection as Android's Telecom serves it: the route that the app asks for is taken and
 * reported back to the connection (Robolectric has no Telecom to route the call). Registered in
 * robolectric.properties.
 */
@Implements(Connection::class)
class ShadowCallConnection : ShadowConnection() {
    @RealObject
    private lateinit var connection: Connection

    /** The host phone has no wired headset: "wired or earpiece" lands on the earpiece. */
    @Implementation
    protected fun setAudioRoute(route: Int) =
        report(connection, if (route == CallAudioState.ROUTE_WIRED_OR_EARPIECE) CallAudioState.ROUTE_EARPIECE else route)

    companion object {
        private val ROUTES = CallAudioState.ROUTE_EARPIECE or CallAudioState.ROUTE_SPEAKER

        fun report(connection: Connection, route: Int) {
            Connection::class.java.getDeclaredMethod("setCallAudioState", CallAudioState::class.java)
                .apply { isAccessible = true }.invoke(connection, CallAudioState(false, route, ROUTES))
        }
    }
}
