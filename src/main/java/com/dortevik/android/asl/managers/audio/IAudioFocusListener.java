package com.dortevik.android.asl.managers.audio;

/**
 * Receives the audio focus changes AudioFocusHelper passes on. canDuck is true for the transient
 * changes that allow playing on at a lower volume.
 */
public interface IAudioFocusListener {
    void onGainedAudioFocus(boolean canDuck);

    void onLostAudioFocus(boolean canDuck);
}
