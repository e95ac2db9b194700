package com.dortevik.android.asl.events;

import com.dortevik.android.asl.sip.models.CallInfoContaiter;

/**
 * An active call exists while the app comes to the foreground with no call ringing, so the
 * screen can offer to return to it.
 */
public class ActiveSessionInProgressEvent {

    private final CallInfoContaiter mCallInfo;

    public ActiveSessionInProgressEvent(CallInfoContaiter callInfo) {
        mCallInfo = callInfo;
    }

    public CallInfoContaiter getCallInfo() {
        return mCallInfo;
    }
}
