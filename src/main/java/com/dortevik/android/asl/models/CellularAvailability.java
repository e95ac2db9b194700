package com.dortevik.android.asl.models;

/**
 * Whether the account may use cellular calling mode, as last reported by the server. The value is
 * what the account table stores; rows written before the column existed read 0, UNKNOWN.
 */
public enum CellularAvailability {
    UNKNOWN(0),
    AVAILABLE(1),
    NOT_AVAILABLE(2);

    private final int value;

    CellularAvailability(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unknown values give UNKNOWN.
     */
    public static CellularAvailability fromValue(int value) {
        for (CellularAvailability availability : values()) {
            if (availability.value == value) {
                return availability;
            }
        }
        return UNKNOWN;
    }

    /**
     * Maps the server's cellular flag.
     */
    public static CellularAvailability fromBoolean(boolean isAvailable) {
        return isAvailable ? AVAILABLE : NOT_AVAILABLE;
    }

    /**
     * Only AVAILABLE counts; UNKNOWN and null do not.
     */
    public static boolean isAvailable(CellularAvailability availability) {
        return availability == AVAILABLE;
    }
}
