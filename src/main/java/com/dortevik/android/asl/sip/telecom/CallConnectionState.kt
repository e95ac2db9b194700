package com.dortevik.android.asl.sip.telecom

/**
 * States the app moves a Telecom connection through.
 */
enum class CallConnectionState {
    RINGING,
    DIALING,
    ACTIVE,
    ON_HOLD
}
