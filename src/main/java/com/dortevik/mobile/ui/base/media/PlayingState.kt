package com.dortevik.mobile.ui.base.media

/**
 * Whether the user asked the player to play. STARTED may still be loading; PlayerWrapper reports
 * loading separately.
 */
enum class PlayingState {
    STARTED,
    STOPPED
}
