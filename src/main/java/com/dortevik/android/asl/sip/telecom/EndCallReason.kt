package com.dortevik.android.asl.sip.telecom

import android.telecom.DisconnectCause

/**
 * Why the app ends a connection, as reported to Telecom. LOCAL covers hang-ups and calls that
 * ended on their own; REJECTED a declined ringing or dialing call.
 */
enum class EndCallReason(val disconnectCauseCode: Int) {
    LOCAL(DisconnectCause.LOCAL),
    REJECTED(DisconnectCause.REJECTED);

    fun toDisconnectCause(): DisconnectCause = DisconnectCause(disconnectCauseCode)
}
