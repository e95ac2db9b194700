package com.dortevik.android.asl.managers.audio;

import android.telecom.CallAudioState;

/**
 * Audio route of a call connection. The values are the CallAudioState route masks Telecom uses;
 * INVALID stands for "no active call".
 */
public enum AudioRoute {
    INVALID(-1),
    ROUTE_EARPIECE(CallAudioState.ROUTE_EARPIECE),
    ROUTE_BLUETOOTH(CallAudioState.ROUTE_BLUETOOTH),
    ROUTE_WIRED_HEADSET(CallAudioState.ROUTE_WIRED_HEADSET),
    ROUTE_SPEAKER(CallAudioState.ROUTE_SPEAKER),
    ROUTE_WIRED_OR_EARPIECE(CallAudioState.ROUTE_WIRED_OR_EARPIECE);

    private final int value;

    AudioRoute(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Maps a CallAudioState route to its constant; a mask that is not a single known route gives
     * INVALID.
     */
    public static AudioRoute fromValue(int value) {
        for (AudioRoute route : values()) {
            if (route.value == value) {
                return route;
            }
        }
        return INVALID;
    }
}
