package com.dortevik.callmanager

/**
 * PROCESSING covers the time between a hold or unhold request and the native media-state reply,
 * and every call that is not connected yet.
 */
enum class HoldState(val value: Int) {
    UNHOLD(0),
    HOLD(1),
    PROCESSING(2);

    companion object {
        /**
         * Unknown values give PROCESSING.
         */
        fun fromValue(value: Int): HoldState = when (value) {
            UNHOLD.value -> UNHOLD
            HOLD.value -> HOLD
            else -> PROCESSING
        }
    }
}
