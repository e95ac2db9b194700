/*
 * Immutable event carrying the account's previous and new messaging number, so receivers can move
 * state kept for the old one to the new.
 */
package com.dortevik.android.asl.events;

/**
 * The messaging number (DID) of the account changed.
 */
public class DidsChangedEvent {

    private final String mOldDid;
    private final String mNewDid;

    public DidsChangedEvent(String oldDid, String newDid) {
        mOldDid = oldDid;
        mNewDid = newDid;
    }

    public String getOldDid() {
        return mOldDid;
    }

    public String getNewDid() {
        return mNewDid;
    }
}
