package com.dortevik.android.asl.utils

import android.app.Activity
import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

/**
 * Google Play services checks for push messaging.
 */
object GoogleApiHelper {

    /**
     * ConnectionResult.SUCCESS when Play services are usable, else the error code.
     */
    @JvmStatic
    fun checkGoogleApiStatus(context: Context): Int =
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)

    /**
     * When Play services are unusable for a reason the user can fix (missing, outdated,
     * disabled), shows the system dialog that leads to the fix and returns true; onDismiss runs
     * when the dialog goes away. Returns false, showing nothing, otherwise.
     */
    @JvmStatic
    fun showErrorDialogIfUserRecoverable(activity: Activity, requestCode: Int, onDismiss: () -> Unit): Boolean {
        val availability = GoogleApiAvailability.getInstance()
        val status = availability.isGooglePlayServicesAvailable(activity)
        if (status == ConnectionResult.SUCCESS || !availability.isUserResolvableError(status)) {
            return false
        }
        val dialog = availability.getErrorDialog(activity, status, requestCode) ?: return false
        dialog.setOnDismissListener { onDismiss() }
        dialog.show()
        return true
    }
}
