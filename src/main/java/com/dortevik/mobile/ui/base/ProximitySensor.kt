package com.dortevik.mobile.ui.base

import android.content.Context
import android.os.PowerManager

/**
 * Turns the screen off while the proximity sensor is covered, as during a call held to the ear.
 * Does nothing on devices without proximity wake lock support.
 */
class ProximitySensor(context: Context) {

    private val wakeLock: PowerManager.WakeLock? =
        (context.applicationContext.getSystemService(Context.POWER_SERVICE) as? PowerManager)
            ?.takeIf { it.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK) }
            ?.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, WAKE_LOCK_TAG)
            ?.apply { setReferenceCounted(false) }

    fun registerSensor() {
        wakeLock?.takeUnless { it.isHeld }?.acquire()
    }

    /**
     * Releases once the sensor reports the device away, so the screen does not stay off after
     * the player is hidden.
     */
    fun unregisterSensor() {
        wakeLock?.takeIf { it.isHeld }?.release(PowerManager.RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY)
    }

    private companion object {
        const val WAKE_LOCK_TAG = "mobile:ProximitySensor"
    }
}
