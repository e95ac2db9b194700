/*
 * The five checks are independent, and none needs another to be called first.
 */
package com.dortevik.android.asl.network

import com.dortevik.android.asl.network.models.ConnectionQuality
import com.dortevik.jcc.types.CLTypes

/**
 * Reads the device's connectivity state from the system.
 */
interface ConnectivityDataSource {
    fun isAirplaneModeEnabled(): Boolean
    fun isNetworkAvailable(): Boolean
    fun isInRoaming(): Boolean
    fun getNetworkStatus(): CLTypes.NetworkStatus
    /**
     * Three grades of the active network, where isNetworkAvailable gives only yes or no.
     */
    fun getConnectionStatus(): ConnectionQuality
}
