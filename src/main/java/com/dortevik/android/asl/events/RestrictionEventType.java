package com.dortevik.android.asl.events;

/**
 * What a call refused for the simultaneous calls limit was.
 */
public enum RestrictionEventType {
    /** An incoming call was not taken. */
    MISSED_INCOMING_CALL,
    /** An outgoing call was not placed. */
    FAILED_OUTGOING_CALL
}
