package com.dortevik.mobile.ui.base.media

/**
 * Where player audio is routed, as shown on the audio output button.
 */
enum class MediaState {
    NONE,
    PHONE,
    SPEAKER,
    BLUETOOTH
}
