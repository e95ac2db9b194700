package com.dortevik.android.asl.events;

/**
 * Result of adding (or renaming) the address book contact for the cellular bridge number.
 */
public class BridgeNumberInsertedEvent {

    private final boolean mSuccess;
    private final String mBridgeNumber;

    public BridgeNumberInsertedEvent(boolean success, String bridgeNumber) {
        mSuccess = success;
        mBridgeNumber = bridgeNumber;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public String getBridgeNumber() {
        return mBridgeNumber;
    }
}
