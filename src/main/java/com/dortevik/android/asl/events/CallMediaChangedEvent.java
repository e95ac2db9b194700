package com.dortevik.android.asl.events;

/**
 * A call was put on hold or taken off hold.
 */
public class CallMediaChangedEvent {

    private final boolean mOnHold;

    public CallMediaChangedEvent(boolean onHold) {
        mOnHold = onHold;
    }

    public boolean isOnHold() {
        return mOnHold;
    }
}
