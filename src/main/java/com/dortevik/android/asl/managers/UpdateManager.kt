/*
 * Runs the app-state manager's after-restart updates at most once, until reset rearms the one-shot
 * flag.
 */
package com.dortevik.android.asl.managers

import android.util.Log
import com.dortevik.android.asl.appstate.AppStateManager

object UpdateManager {

    private const val TAG = "UpdateManager"

    private var isNotUpdatedAfterRestarted: Boolean = true

    /**
     * Reads and clears the flag together, so only the first call after start or reset returns
     * true.
     */
    private fun isNotUpdatedAfterRestarted(): Boolean {
        if (isNotUpdatedAfterRestarted) {
            isNotUpdatedAfterRestarted = false
            return true
        }
        return false
    }

    fun updateIfAppRestarted() {
        if (isNotUpdatedAfterRestarted()) {
            Log.d(TAG, "updating after the App restarted")
            (ServiceManager.getInstance().getManagerV2("app_state") as AppStateManager).let { manager ->
                manager.updatesAfterRestart.forEach { it.execute() }
            }
        }
    }

    fun reset() {
        isNotUpdatedAfterRestarted = true
    }
}
