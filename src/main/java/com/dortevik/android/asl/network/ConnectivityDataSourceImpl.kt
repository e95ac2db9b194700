/*
 * Answers each check by asking the system services again on every call, with nothing cached. The
 * two network checks share activeNetworkCapabilities, so a missing connectivity service, no active
 * network or no capabilities for it all end as no network. Airplane mode comes from the global
 * settings, roaming from the telephony service, and the network status is handed to
 * SharedLibUtils.
 */
package com.dortevik.android.asl.network

import android.content.Context
import android.net.NetworkCapabilities
import android.provider.Settings
import android.telephony.TelephonyManager
import com.dortevik.android.asl.network.models.ConnectionQuality
import com.dortevik.jcc.types.CLTypes
import com.dortevik.jcc.utils.SharedLibUtils
import android.net.ConnectivityManager as SystemConnectivityManager

/**
 * [ConnectivityDataSource] backed by the Android connectivity, telephony and settings services.
 */
class ConnectivityDataSourceImpl(context: Context) : ConnectivityDataSource {

    /**
     * Keeps the application context rather than the given one, falling back to the given context
     * when that is null.
     */
    private val context: Context = context.applicationContext ?: context

    /**
     * A getter, so the service is looked up again on each access; it is null when the system does
     * not supply it.
     */
    private val systemConnectivityManager: SystemConnectivityManager?
        get() = context.getSystemService(Context.CONNECTIVITY_SERVICE) as SystemConnectivityManager?

    override fun isAirplaneModeEnabled(): Boolean =
        Settings.Global.getInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0

    override fun isNetworkAvailable(): Boolean {
        val capabilities = activeNetworkCapabilities() ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    override fun isInRoaming(): Boolean {
        // No telephony service counts as not roaming.
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        return telephonyManager?.isNetworkRoaming ?: false
    }

    override fun getNetworkStatus(): CLTypes.NetworkStatus = SharedLibUtils.getNetworkStatus(context)

    override fun getConnectionStatus(): ConnectionQuality {
        // Trace: no active network gives ABSENT; internet but not validated gives POOR; internet
        // and validated gives GOOD.
        val capabilities = activeNetworkCapabilities() ?: return ConnectionQuality.ABSENT
        if (!capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            return ConnectionQuality.ABSENT
        }
        return if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            ConnectionQuality.GOOD
        } else {
            ConnectionQuality.POOR
        }
    }

    private fun activeNetworkCapabilities(): NetworkCapabilities? {
        val manager = systemConnectivityManager ?: return null
        val network = manager.activeNetwork ?: return null
        return manager.getNetworkCapabilities(network)
    }
}
