package com.dortevik.android.asl.models;

/**
 * Call recording available to the account. The value is what the account table stores.
 */
public enum CallRecordingAvailability {
    NOT_AVAILABLE(0),
    /** The user starts and stops recording during a call. */
    ON_DEMAND(1),
    /** Every call is recorded. */
    PERSISTENT(2);

    private final int value;

    CallRecordingAvailability(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unknown values give NOT_AVAILABLE.
     */
    public static CallRecordingAvailability fromValue(int value) {
        for (CallRecordingAvailability availability : values()) {
            if (availability.value == value) {
                return availability;
            }
        }
        return NOT_AVAILABLE;
    }

    /**
     * True for ON_DEMAND and PERSISTENT; false for NOT_AVAILABLE and null.
     */
    public static boolean isAvailable(CallRecordingAvailability availability) {
        return availability == ON_DEMAND || availability == PERSISTENT;
    }
}
