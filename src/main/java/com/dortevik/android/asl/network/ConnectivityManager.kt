package com.dortevik.android.asl.network

import com.dortevik.android.asl.network.models.ConnectionQuality
import com.dortevik.jcc.types.CLTypes
import kotlinx.coroutines.flow.StateFlow

/**
 * Gives connection details and a quality value that `updateConnectivityState` refreshes.
 */
interface ConnectivityManager {
    /**
     * Current connection quality
     */
    val connectivityStateFlow: StateFlow<ConnectionQuality>

    /**
     * If airplane mode is enabled or not
     * @return True if airplane mode is enabled, false otherwise
     */
    fun isAirplaneModeEnabled(): Boolean

    /**
     * Informs about network availability
     * @return True if network is available, false otherwise
     */
    fun isNetworkAvailable(): Boolean

    /**
     * Returns if the device is in roaming
     * @return True if the device is roaming, false if not
     */
    fun isInRoaming(): Boolean

    /**
     * Gets network status of the device
     * @return Device's network status
     */
    val networkStatus: CLTypes.NetworkStatus
    /**
     * Requests a refresh of connectivityStateFlow; the implementation returns before the new value
     * is published.
     */
    fun updateConnectivityState()
}
