package com.dortevik.android.asl.events;

import com.dortevik.android.asl.sip.models.CallInfoContaiter;

/**
 * The state of a call changed, as broadcast by the SIP service.
 */
public class CallStateChangedEvent {

    private final CallInfoContaiter mCallInfoContainer;

    public CallStateChangedEvent(CallInfoContaiter callInfoContainer) {
        mCallInfoContainer = callInfoContainer;
    }

    public CallInfoContaiter getCallInfoContainer() {
        return mCallInfoContainer;
    }
}
