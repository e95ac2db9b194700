package com.dortevik.android.asl.events;

import com.dortevik.android.asl.sip.models.CallInfoContaiter;

/**
 * A call to a number that is already in a call was attempted; carries that call.
 */
public class CallSessionAlreadyInProgressEvent {

    private final CallInfoContaiter mCallSession;

    public CallSessionAlreadyInProgressEvent(CallInfoContaiter callSession) {
        mCallSession = callSession;
    }

    public CallInfoContaiter getCallSession() {
        return mCallSession;
    }
}
