/*
 * Before each request goes on, looks up the connectivity manager through ServiceManager and asks
 * it to refresh its state when that state reads ABSENT.
 */
package com.dortevik.android.asl.managers.web.interceptors

import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.network.ConnectivityManager
import com.dortevik.android.asl.network.models.ConnectionQuality
import okhttp3.Interceptor
import okhttp3.Response

class ConnectivityInterceptor: Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val networkManager = ServiceManager.getInstance().getManagerV2("connectivityManager") as ConnectivityManager
        // Only a refresh is triggered here; the request is forwarded unchanged whatever the state
        // is.
        if (networkManager.connectivityStateFlow.value == ConnectionQuality.ABSENT) {
            networkManager.updateConnectivityState()
        }

        return chain.proceed(chain.request())
    }
}
