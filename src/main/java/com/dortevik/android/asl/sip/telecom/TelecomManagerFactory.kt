package com.dortevik.android.asl.sip.telecom

import android.content.Context
import android.os.Build

/**
 * Self-managed Telecom calls exist from Android 8; earlier versions keep the connections inside the
 * app without the system service.
 */
object TelecomManagerFactory {

    @JvmStatic
    fun getTelecomManager(context: Context): TelecomCallManager =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SelfManagedTelecomCallManager(context.applicationContext)
        } else {
            InAppTelecomCallManager(context.applicationContext)
        }
}
