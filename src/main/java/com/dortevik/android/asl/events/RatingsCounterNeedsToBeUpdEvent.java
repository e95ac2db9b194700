package com.dortevik.android.asl.events;

import com.dortevik.android.asl.sip.models.CallInfoContaiter;

/**
 * A connected call ended, so the app review counter should count it.
 */
public class RatingsCounterNeedsToBeUpdEvent {

    private final CallInfoContaiter mCallInfoContainer;

    public RatingsCounterNeedsToBeUpdEvent(CallInfoContaiter callInfoContainer) {
        mCallInfoContainer = callInfoContainer;
    }

    public CallInfoContaiter getCallInfoContainer() {
        return mCallInfoContainer;
    }
}
