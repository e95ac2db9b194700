package com.dortevik.android.asl.sip

import com.dortevik.android.asl.sip.models.CallInfoContaiter
import com.dortevik.call.CallInfo
import com.dortevik.callmanager.CallState
import com.dortevik.callmanager.CallType

/**
 * Builds the placeholder state a call holds from the moment Telecom creates its connection until
 * the native stack reports the first real state for the same callId.
 */
class FakeStateGenerator {

    fun generateNewCallState(
        callId: String,
        callType: CallType,
        number: String,
        isAnonymous: Boolean
    ): CallInfoContaiter {
        val callInfo = CallInfo().apply {
            callID = callId
            this.callType = callType
            remoteNumber = number
            this.isAnonymous = isAnonymous
            callState = CallState.NEW
        }
        return CallInfoContaiter(callInfo)
    }
}
