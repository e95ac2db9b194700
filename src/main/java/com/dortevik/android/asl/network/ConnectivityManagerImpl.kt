/*
 * Answers connectivity queries by passing each one straight to the repository, and keeps a
 * connection-quality state flow that starts at GOOD. A background IO coroutine refreshes that
 * flow. Each refresh takes a sequence number under the mutex and reads the quality without holding
 * the lock. It then publishes the result only if no newer refresh has taken a number in the
 * meantime.
 */
package com.dortevik.android.asl.network

import com.dortevik.android.asl.managers.interfaces.IManager
import com.dortevik.android.asl.network.models.ConnectionQuality
import com.dortevik.jcc.types.CLTypes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ConnectivityManagerImpl(
    private val connectivityRepository: ConnectivityRepository
) : IManager,
    ConnectivityManager {
    private val updateMutex = Mutex()
    private var updateId = 0L
    private val coroutineScope = CoroutineScope(Dispatchers.IO)

    override val connectivityStateFlow: MutableStateFlow<ConnectionQuality> =
        MutableStateFlow(ConnectionQuality.GOOD)

    override fun onCleared() {
        updateId = 0L
    }

    /**
     * Construction starts the first refresh, so collectors see GOOD until that read finishes.
     */
    init {
        updateConnectivityState()
    }

    override fun updateConnectivityState() {
        coroutineScope.launch {
            // Suppose refresh A gets id 1 and refresh B gets id 2; if A's read finishes last, its
            // check 1 != 2 drops its result, so B's value stays published.
            val currentUpdateId = updateMutex.withLock {
                ++updateId
            }
            // The repository read runs outside the lock, so a slow read does not block other
            // refreshes from taking their ids.
            val connectionQuality = getConnectionQuality()
            // Only the most recent update may publish its result
            updateMutex.withLock {
                if (currentUpdateId == updateId) {
                    connectivityStateFlow.value = connectionQuality
                }
            }
        }
    }

    override fun isAirplaneModeEnabled(): Boolean {
        return connectivityRepository.isAirplaneModeEnabled()
    }

    override fun isNetworkAvailable(): Boolean {
        return connectivityRepository.isNetworkAvailable()
    }

    override fun isInRoaming(): Boolean {
        return connectivityRepository.isInRoaming()
    }

    override val networkStatus: CLTypes.NetworkStatus
        get() = connectivityRepository.getNetworkStatus()

    private fun getConnectionQuality(): ConnectionQuality {
        return connectivityRepository.getConnectionStatus()
    }
}
