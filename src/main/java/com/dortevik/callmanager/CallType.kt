package com.dortevik.callmanager

/**
 * Direction of a call. The value is what CallInfo writes to a parcel.
 */
enum class CallType(val value: Int) {
    INCOMING(0),
    OUTGOING(1);

    companion object {
        /**
         * 0 gives INCOMING; any other value gives OUTGOING.
         */
        fun fromValue(value: Int): CallType = if (value == INCOMING.value) INCOMING else OUTGOING
    }
}
