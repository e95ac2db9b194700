package com.dortevik.android.asl.events;

/**
 * The state of a cellular (GSM) call changed.
 */
public class GsmCallEvent {

    private final GsmCallState mGsmCallState;

    public GsmCallEvent(GsmCallState gsmCallState) {
        mGsmCallState = gsmCallState;
    }

    public GsmCallState getGsmCallState() {
        return mGsmCallState;
    }

    /**
     * States of a cellular call the app reacts to.
     */
    public enum GsmCallState {
        /** An incoming cellular call is ringing. */
        ARRIVED,
        /** A cellular call was answered or placed (off hook). */
        ACCEPTED,
        /** The cellular call ended. */
        ENDED
    }
}
