/*
 * Whether the call screen's dialpad is on screen.
 */
package com.dortevik.mobile.v2.call.callstate

enum class DialpadState {
    Shown,
    Hidden
}
