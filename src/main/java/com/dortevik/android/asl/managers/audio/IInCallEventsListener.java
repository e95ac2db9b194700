package com.dortevik.android.asl.managers.audio;

/**
 * Events of InCallManager.
 */
public interface IInCallEventsListener {
    /**
     * The output InCallManager tracks (earpiece, speaker, wired or Bluetooth headset) has changed.
     */
    void onMediaOutputChanged();
}
