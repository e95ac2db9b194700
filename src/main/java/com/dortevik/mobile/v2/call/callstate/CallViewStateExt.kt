package com.dortevik.mobile.v2.call.callstate

import com.dortevik.android.asl.managers.call.CallSessionsInfo
import com.dortevik.android.asl.sip.holdState
import com.dortevik.android.asl.sip.interactor.CallStatus
import com.dortevik.android.asl.sip.isInitializing
import com.dortevik.android.asl.sip.isMerged

/**
 * The call rows for these sessions. What the sessions do not carry (contact, status such as
 * parking or flipping, running duration) is kept from the row of the same call in viewState. A
 * call still being set up shows as connecting; once it is set up, the connecting status is cleared.
 * Only the active call keeps its duration.
 */
fun CallSessionsInfo.getUpdatedViewStateCalls(
    viewState: CallViewState.OutgoingActiveCallViewState,
    activeCallId: String?
): List<CallViewState.CallData> {
    val previousRows = viewState.callsList.associateBy { it.callId }
    return calls.map { container ->
        val callInfo = container.callInfo
        val previous = previousRows[container.callId]
        val callStatus = when {
            container.isInitializing() -> CallStatus.Connecting
            previous == null || previous.callStatus == CallStatus.Connecting -> CallStatus.Empty
            else -> previous.callStatus
        }
        CallViewState.CallData(
            callId = container.callId,
            number = callInfo.remoteNumber.orEmpty(),
            remoteName = container.remoteName,
            callerContact = previous?.callerContact,
            isIncoming = container.isIncoming,
            isAnonymous = callInfo.isAnonymous,
            callState = callInfo.callState,
            holdState = container.holdState(),
            callStatus = callStatus,
            duration = if (container.callId == activeCallId) previous?.duration ?: -1 else -1,
            isMerged = container.isMerged()
        )
    }
}
