package com.dortevik.mobile.v2.call

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.view.WindowManager
import com.dortevik.mobile.ui.BaseActivity

/**
 * Base of the screens shown during a call. They open over the lock screen and wake the display,
 * keep the screen on, and turn it off while the phone is held to the ear (proximity wake lock,
 * held while the screen is in the foreground). Calls placed from them (a new call, a transfer
 * target) go through CallHelper, which takes a BaseActivity.
 */
abstract class WakeLockCallingScreenActivity : BaseActivity() {

    private var proximityWakeLock: PowerManager.WakeLock? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showOverLockScreen()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        if (powerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
            proximityWakeLock = powerManager.newWakeLock(
                PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                "$packageName:$WAKE_LOCK_TAG"
            ).apply { setReferenceCounted(false) }
        }
    }

    override fun onResume() {
        super.onResume()
        proximityWakeLock?.let { if (!it.isHeld) it.acquire() }
    }

    override fun onPause() {
        proximityWakeLock?.let { if (it.isHeld) it.release() }
        super.onPause()
    }

    override fun isCallingScreen(): Boolean = true

    @Suppress("DEPRECATION")
    private fun showOverLockScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            )
        }
    }

    private companion object {
        const val WAKE_LOCK_TAG = "CallingScreen"
    }
}
