package com.dortevik.mobile.v2.call.callstate

/**
 * Where call audio plays. PHONE covers the earpiece and a wired headset.
 */
enum class AudioDevice {
    PHONE,
    SPEAKER,
    BLUETOOTH
}
