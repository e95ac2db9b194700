package com.dortevik.mobile.ui

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.mobile.R

/**
 * Common error dialogs for screens that are not AbsActivity subclasses or that only hold a
 * fragment's activity. Nothing is shown when the activity is null, finishing or destroyed.
 */
object DialogsHelper {

    private const val ERROR_DIALOG_TAG = "error_dialog_tag"

    @JvmStatic
    fun showConnectionErrorDialog(activity: Activity?) {
        val fragmentActivity = activity.usable() ?: return
        val title = fragmentActivity.getString(R.string.ErrorDlgTitleConnectionError)
        val message = fragmentActivity.getString(R.string.ErrorUnableToConnect)
        if (show(fragmentActivity, title, message)) {
            loggerManager.logCSLEventUIAlert(R.string.ErrorDlgTitleConnectionError, R.string.ErrorUnableToConnect)
        }
    }

    /**
     * A null title shows the message alone.
     */
    @JvmStatic
    fun showErrorDialog(activity: Activity?, message: String?, title: String?) {
        val fragmentActivity = activity.usable() ?: return
        if (show(fragmentActivity, title, message)) {
            loggerManager.logCSLEventUIAlert(title.orEmpty(), message.orEmpty())
        }
    }

    /**
     * A dialog already showing under the same tag is left alone, so repeated errors do not stack
     * dialogs. Returns true when a new dialog was shown.
     */
    private fun show(activity: FragmentActivity, title: String?, message: String?): Boolean {
        val fragmentManager = activity.supportFragmentManager
        if (fragmentManager.isStateSaved || fragmentManager.findFragmentByTag(ERROR_DIALOG_TAG) != null) {
            return false
        }
        MaterialDialogFragment.createDialog(title, message, activity.getString(R.string.Ok), null, null)
            .show(fragmentManager, ERROR_DIALOG_TAG)
        return true
    }

    private fun Activity?.usable(): FragmentActivity? =
        (this as? FragmentActivity)?.takeUnless { it.isFinishing || it.isDestroyed }

    private val loggerManager: ILoggerManager
        get() = ServiceManager.getInstance().getManager("logger") as ILoggerManager
}
