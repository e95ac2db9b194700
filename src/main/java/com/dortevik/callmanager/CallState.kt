/*
 * Names each call state with an integer code, so states received as plain numbers can be turned
 * into constants and back.
 */
package com.dortevik.callmanager

enum class CallState(val value: Int) {
    INVALID(-1),
    NEW(0),
    CONNECTING(1),
    CONNECTED(2),
    DISCONNECTING(3),
    DISCONNECTED(4),
    FAILED(5),
    NOT_FOUND(6),
    FAILED_INVALID_ACC(7),
    PENDING_CONNECTED(100);

    companion object {
        /**
         * Maps a code to its state, e.g. 100 gives PENDING_CONNECTED; -1 and any unlisted code
         * such as 8 give INVALID.
         */
        fun fromValue(value: Int): CallState {
            return when (value) {
                0 -> NEW
                1 -> CONNECTING
                2 -> CONNECTED
                3 -> DISCONNECTING
                4 -> DISCONNECTED
                5 -> FAILED
                6 -> NOT_FOUND
                7 -> FAILED_INVALID_ACC
                100 -> PENDING_CONNECTED
                else -> INVALID
            }
        }
    }
}
