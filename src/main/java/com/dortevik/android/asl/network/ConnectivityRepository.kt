package com.dortevik.android.asl.network

import com.dortevik.android.asl.network.models.ConnectionQuality
import com.dortevik.jcc.types.CLTypes

/**
 * Connectivity facts for [ConnectivityManagerImpl], read from a [ConnectivityDataSource] on
 * every call (nothing is cached).
 */
class ConnectivityRepository(private val dataSource: ConnectivityDataSource) {

    fun isAirplaneModeEnabled(): Boolean = dataSource.isAirplaneModeEnabled()

    fun isNetworkAvailable(): Boolean = dataSource.isNetworkAvailable()

    fun isInRoaming(): Boolean = dataSource.isInRoaming()

    fun getNetworkStatus(): CLTypes.NetworkStatus = dataSource.getNetworkStatus()

    fun getConnectionStatus(): ConnectionQuality = dataSource.getConnectionStatus()
}
