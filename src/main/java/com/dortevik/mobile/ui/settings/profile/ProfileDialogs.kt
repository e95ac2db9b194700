package com.dortevik.mobile.ui.settings.profile

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.dortevik.mobile.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * The dialogs of the profile and change-password screens. They are built, not shown.
 */
object ProfileDialogs {

    fun createLogoutDialog(context: Context, onLogout: () -> Unit): AlertDialog =
        MaterialAlertDialogBuilder(context)
            .setTitle(R.string.Logout)
            .setMessage(R.string.LogoutConfirmation)
            .setPositiveButton(R.string.Logout) { dialog, _ ->
                dialog.dismiss()
                onLogout()
            }
            .setNegativeButton(R.string.Cancel) { dialog, _ -> dialog.dismiss() }
            .create()

    /**
     * [onConfirmed] runs when the user closes the dialog, however it is closed.
     */
    fun createPasswordChangedDialog(context: Context, forVoicemailPin: Boolean, onConfirmed: () -> Unit): AlertDialog =
        MaterialAlertDialogBuilder(context)
            .setTitle(title(forVoicemailPin))
            .setMessage(if (forVoicemailPin) R.string.VoicemailPinChangedMessage else R.string.PasswordChangedSuccessMessage)
            .setPositiveButton(R.string.Ok) { dialog, _ -> dialog.dismiss() }
            .setOnDismissListener { onConfirmed() }
            .create()

    fun createPasswordChangedFailedDialog(context: Context, forVoicemailPin: Boolean): AlertDialog =
        MaterialAlertDialogBuilder(context)
            .setTitle(title(forVoicemailPin))
            .setMessage(if (forVoicemailPin) R.string.VoicemailPinChangeFailedMessage else R.string.PasswordChangeFailedMessage)
            .setPositiveButton(R.string.Ok) { dialog, _ -> dialog.dismiss() }
            .create()

    fun createPasswordChangedFailedCurrentPasswordMismatchDialog(context: Context, forVoicemailPin: Boolean): AlertDialog =
        MaterialAlertDialogBuilder(context)
            .setTitle(title(forVoicemailPin))
            .setMessage(if (forVoicemailPin) R.string.CurrentVoicemailPinIncorrect else R.string.CurrentPasswordIncorrect)
            .setPositiveButton(R.string.Ok) { dialog, _ -> dialog.dismiss() }
            .create()

    private fun title(forVoicemailPin: Boolean) =
        if (forVoicemailPin) R.string.ChangeVoicemailPIN else R.string.ChangePassword
}
