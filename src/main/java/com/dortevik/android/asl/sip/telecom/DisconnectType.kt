package com.dortevik.android.asl.sip.telecom

/**
 * How Telecom (or the system UI acting through it) asked to end a connection: REJECT for a
 * ringing call, DISCONNECT for a hang-up, ABORT when the connection is torn down before it started.
 */
enum class DisconnectType {
    REJECT,
    DISCONNECT,
    ABORT
}
