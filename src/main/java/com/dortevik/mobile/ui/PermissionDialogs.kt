/*
 * Shows explanation dialogs before runtime permissions are requested. For calls, this class builds
 * the dialog itself and, on confirmation, asks the checker to request the VoIP call permissions.
 * For Bluetooth, it prepares the title and message and leaves showing the dialog to the host
 * activity. Both return early when no dialog is needed.
 */
package com.dortevik.mobile.ui

import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.android.asl.utils.PermissionsChecker
import com.dortevik.mobile.R
import com.dortevik.mobile.utilities.getStringWithAppName
import kotlin.jvm.JvmStatic

class PermissionDialogs {

    companion object {
        private const val LOG_TAG = "PermissionDialogs:"
        /**
         * Sent with the call permission request so that the result callback can recognise it.
         */
        private const val REQUEST_CODE_CALL_MANDATORY_PERMISSIONS = 123

        /**
         * Tries to show permission explaining dialog for [PermissionsChecker.getVoipCallMandatoryPermissions]
         * with custom listener for buttons.
         *
         * @return if permission is needed and appropriate dialog was shown, returns `true`, `false` - otherwise
         */
        @JvmStatic
        fun tryToShowCallPermissionDialog(
            activity: AppCompatActivity,
            permissionsChecker: PermissionsChecker
        ): Boolean {
            val mandatoryPermissions = PermissionsChecker.getVoipCallMandatoryPermissions()
            // Returning false means no dialog was shown, so the caller can continue without
            // waiting.
            if (!PermissionsChecker.isNeedAskOnlyPhonePermissions(activity)) {
                return false
            }

            // Cancel only closes the dialog. Only Ok starts the permission request, and its
            // outcome arrives later under the request code.
            MaterialAlertDialogBuilder(activity)
                .setTitle(R.string.PermissionsNeeded)
                .setMessage(R.string.PermissionsPhoneExplain)
                .setNegativeButton(R.string.Cancel) { _, _ ->
                }
                .setPositiveButton(R.string.Ok) { _, _ ->
                    permissionsChecker.checkSelfPermission(
                        mandatoryPermissions,
                        true,
                        REQUEST_CODE_CALL_MANDATORY_PERMISSIONS,
                        null
                    )
                }
                .create()
                .show()
            // True only reports that the dialog was shown, not that the permissions were granted.
            return true
        }

        @JvmStatic
        fun showBluetoothPermissionDialog(activity: AbsActivity) {
            if (PermissionsChecker.isBluetoothPermissionsGranted(activity)) {
                ASLog.d("$LOG_TAG showBluetoothPermissionDialog: There's no need to show dialog, permissions are granted")
                return
            }
            val dialogTitle = activity.getString(R.string.PermissionsBluetoothTitle)
            val dialogMessage = activity.getStringWithAppName(R.string.PermissionsBluetoothExplanation)
            activity.showPermissionNeedExplanationDialog(dialogTitle, dialogMessage)
        }
    }
}
