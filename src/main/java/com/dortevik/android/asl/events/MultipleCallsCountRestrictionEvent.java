package com.dortevik.android.asl.events;

/**
 * A call was refused because the number of simultaneous calls is at its limit; type says
 * whether an incoming call was missed or an outgoing one failed.
 */
public class MultipleCallsCountRestrictionEvent {

    private final int mRestrictionCount;
    private final RestrictionEventType mType;

    public MultipleCallsCountRestrictionEvent(int restrictionCount, RestrictionEventType type) {
        mRestrictionCount = restrictionCount;
        mType = type;
    }

    public int getRestrictionCount() {
        return mRestrictionCount;
    }

    public RestrictionEventType getType() {
        return mType;
    }
}
