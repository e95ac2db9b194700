package com.dortevik.android.asl.events;

/**
 * A cellular call was requested: simAvailable is false when no SIM can place it, true when the
 * call goes ahead.
 */
public class CellularCallEvent {

    private final String mNumber;
    private final boolean mSimAvailable;

    public CellularCallEvent(String number, boolean simAvailable) {
        mNumber = number;
        mSimAvailable = simAvailable;
    }

    public String getNumber() {
        return mNumber;
    }

    public boolean isSimAvailable() {
        return mSimAvailable;
    }
}
