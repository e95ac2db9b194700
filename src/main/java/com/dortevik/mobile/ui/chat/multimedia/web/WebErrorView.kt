package com.dortevik.mobile.ui.chat.multimedia.web

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.dortevik.mobile.R

/**
 * Shows chat media web errors as a dialog with an OK button. Only one dialog is shown at a time:
 * an error raised while one is on screen replaces it. Without a context nothing is shown.
 */
class WebErrorView(private val context: Context?) : IWebErrorView {

    private var dialog: AlertDialog? = null

    override fun showError(uiWebError: UiWebError) {
        val context = context ?: return
        val (title, message) = when (uiWebError) {
            UiWebError.UNABLE_CONNECTION -> R.string.ErrorDlgTitleConnectionError to R.string.ErrorUnableToConnect
            UiWebError.AIRPLANE_CONNECTION -> R.string.ErrorDlgTitleConnectionError to R.string.ErrorDlgMsgAirplaineMode
            UiWebError.NO_NETWORK_CONNECTION -> R.string.ErrorDlgTitleConnectionError to R.string.ErrorDlgMsgNoNetwork
            UiWebError.INSUFFICIENT_STORAGE -> R.string.MessagingUnableToSendMessageTitle to R.string.MessagingInboxIsFullMessage
        }
        dialog?.dismiss()
        dialog = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.Ok, null)
            .show()
    }

    override fun destroy() {
        dialog?.dismiss()
        dialog = null
    }
}
