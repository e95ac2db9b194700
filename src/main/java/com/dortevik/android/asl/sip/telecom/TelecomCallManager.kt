package com.dortevik.android.asl.sip.telecom

import android.telecom.Connection
import android.telecom.DisconnectCause
import com.dortevik.android.asl.managers.audio.AudioRoute
import com.dortevik.android.asl.sip.models.CallAvailabilityInfo

/**
 * The app's side of the system Telecom service: registers calls, owns their connections and
 * moves them through their states. Connections are keyed by the app's callId.
 */
interface TelecomCallManager {

    /**
     * Checks (and on first use sets up) the phone account the app's calls go through. May block on
     * the system service, so read it off the main thread.
     */
    val telecomAvailability: CallAvailabilityInfo

    /**
     * True while a cellular (or any other managed) call is in progress on the device.
     */
    val isActiveGSMCall: Boolean

    /**
     * Asks Telecom for an outgoing connection; Telecom then calls back through the connection
     * service. Returns false when Telecom refuses the call.
     */
    fun placeOutgoingCall(accountData: AccountData, number: String, isAnonymous: Boolean): Boolean

    /**
     * Registers an incoming call with Telecom; the values travel to the connection service with it.
     * Returns false when Telecom refuses the call.
     */
    fun placeIncomingCall(
        accountData: AccountData,
        remoteName: String?,
        number: String,
        inceptionNumber: String?,
        callId: String,
        distinctiveRingtoneUrl: String?
    ): Boolean

    /**
     * Creates and keeps the connection for callId; its Telecom requests go to the listener.
     */
    fun createNewCallConnection(
        callId: String,
        number: String,
        accountData: AccountData,
        listener: ConnectionListener
    ): Connection

    /**
     * A connection already in the disconnected state, for requests that cannot be served. A null
     * cause reports an error.
     */
    fun createFailedCallConnection(disconnectCause: DisconnectCause?): Connection

    fun setCallConnectionState(callId: String, state: CallConnectionState)

    fun setConnectionAudioRoute(callId: String, audioRoute: AudioRoute)

    /**
     * Null when no connection exists for callId or Telecom has not reported a route yet.
     */
    fun getConnectionAudioRoute(callId: String): AudioRoute?

    /**
     * Disconnects and releases the connection; unknown ids are ignored.
     */
    fun endCall(callId: String, reason: EndCallReason)
}
