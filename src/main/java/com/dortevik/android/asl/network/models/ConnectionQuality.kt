package com.dortevik.android.asl.network.models

/**
 * How usable the device's data connection is.
 */
enum class ConnectionQuality {
    /** No connected network. */
    ABSENT,

    /** A network is connected but the system has not validated that it reaches the internet. */
    POOR,

    /** A connected network with validated internet access. */
    GOOD
}
