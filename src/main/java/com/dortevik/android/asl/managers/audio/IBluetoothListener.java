package com.dortevik.android.asl.managers.audio;

/**
 * Bluetooth headset events reported by BluetoothHelper: the headset profile connection and the SCO
 * audio link, which come and go independently.
 */
public interface IBluetoothListener {
    void onHeadsetConnected();

    void onHeadsetDisconnected();

    void onScoAudioConnected();

    void onScoAudioDisconnected();
}
