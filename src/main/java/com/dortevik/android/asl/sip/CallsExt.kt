/*
 * Classifies calls by state and direction to decide which call screen applies and whether any live
 * call remains. Connected or pending-connected calls outrank dialing and ringing ones, and a real
 * hold state is reported only for connected calls.
 */
package com.dortevik.android.asl.sip

import com.dortevik.android.asl.managers.call.CallSessionsInfo
import com.dortevik.android.asl.sip.models.CallInfoContaiter
import com.dortevik.callmanager.CallState
import com.dortevik.callmanager.CallType
import com.dortevik.callmanager.HoldState

/**
 * The active screen takes priority: a CONNECTED call plus an incoming NEW call gives false here
 * and true for isForActiveScreen.
 */
internal fun List<CallInfoContaiter>.isForRingingScreen() =
    !isForActiveScreen() && this.any { it.isRinging() }

internal fun List<CallInfoContaiter>.isForDialingScreen() =
    !isForActiveScreen() && this.any { it.isDialing() }

internal fun List<CallInfoContaiter>.isForActiveScreen() =
    this.any { it.isConnected() || it.isPendingConnected() }

internal fun List<CallInfoContaiter>.isActualCallsExists() =
    this.any { it.isActual() }

/**
 * Any state other than these three ended states counts as actual, so NEW and CONNECTING calls do
 * too.
 */
internal fun CallInfoContaiter.isActual(): Boolean {
    return callInfo.callState !in setOf(
        CallState.DISCONNECTED,
        CallState.INVALID,
        CallState.FAILED
    )
}

internal fun CallInfoContaiter.isInitializing(): Boolean {
    return callInfo.callState in setOf(
        CallState.NEW,
        CallState.CONNECTING,
    )
}

internal fun CallInfoContaiter.isConnected() =
    CallState.CONNECTED == callInfo.callState

internal fun CallInfoContaiter.isPendingConnected() =
    CallState.PENDING_CONNECTED == callInfo.callState

internal fun CallInfoContaiter.isDialing() =
    CallType.OUTGOING == callInfo.callType && isInitializing()

internal fun CallInfoContaiter.isRinging() =
    CallType.INCOMING == callInfo.callType && isInitializing()

internal fun CallInfoContaiter.callState(): CallState = callInfo.callState

/**
 * A pending-connected call also reports PROCESSING, because only CONNECTED passes the check.
 */
internal fun CallInfoContaiter.holdState(): HoldState {
    return if (isConnected()) callInfo.holdState else HoldState.PROCESSING
}

internal fun CallSessionsInfo.activeCall(): CallInfoContaiter? {
    return calls.firstOrNull { it.callId == activeCallId }
}

/**
 * A null merge id and an empty one both mean the call is not merged.
 */
internal fun CallSessionsInfo.hasMergedCalls(): Boolean {
    return calls.any { !it.mergedWithCallId.isNullOrEmpty() }
}
