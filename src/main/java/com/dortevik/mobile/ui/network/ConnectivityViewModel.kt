/*
 * Mirrors the connectivity manager's state flow into LiveData: a collector started at construction
 * copies each emitted ConnectionQuality into connectivityStatus on the main thread, which starts
 * at ABSENT until the first value arrives.
 */
package com.dortevik.mobile.ui.network

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.network.ConnectivityManager
import com.dortevik.android.asl.network.models.ConnectionQuality
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ConnectivityViewModel : ViewModel() {
    val connectivityStatus = MutableLiveData(ConnectionQuality.ABSENT)

    /**
     * Looked up from ServiceManager on every access instead of being stored; the cast throws if
     * the registered manager is not a ConnectivityManager.
     */
    private val connectivityManager
        get() = ServiceManager.getInstance().getManagerV2("connectivityManager")
                as ConnectivityManager

    init {
        viewModelScope.launch(Dispatchers.Main) {
            connectivityManager.connectivityStateFlow.collect { value ->
                connectivityStatus.value = value
            }
        }
    }

    /**
     * Reads the flow's current value directly, so it can be newer than connectivityStatus.
     */
    fun getConnectionQuality(): ConnectionQuality {
        return connectivityManager.connectivityStateFlow.value
    }

    fun pollConnectivity() {
        connectivityManager.updateConnectivityState()
    }
}
