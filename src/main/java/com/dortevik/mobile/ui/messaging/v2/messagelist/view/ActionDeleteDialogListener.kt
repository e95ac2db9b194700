/*
 * Handles the delete-confirmation dialog for selected messages. On confirm, it logs a delete
 * attempt. It then removes the adapter's selected items through the fragment's view model and
 * hands the result to the messaging manager for deletion. Last, it dismisses the dialog and
 * finishes the action mode. On cancel, it only finishes the action mode.
 */
package com.dortevik.mobile.ui.messaging.v2.messagelist.view

import android.view.ActionMode

import androidx.fragment.app.DialogFragment

import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.android.asl.managers.interfaces.IMessagingManager
import com.dortevik.jcc.types.CLTypes
import com.dortevik.mobile.ui.MaterialDialogFragment

class ActionDeleteDialogListener(
        private val fragment: ThreadMessagesFragment,
        private val actionMode: ActionMode?
) : MaterialDialogFragment.OnClickDialogListener {

    override fun onDialogPositiveClick(dialog: DialogFragment) {
        (ServiceManager.getInstance().getManager("logger") as ILoggerManager)
                .logCSLEventUIEvent(CLTypes.GaCategory.GA_CAT_MSG_MESSAGE, CLTypes.GaAction.GA_MSG_DELETE_ATTEMPT)

        (ServiceManager.getInstance().getManager("messaging_manager") as IMessagingManager)
                .deleteMessages(fragment.viewModel.removeMessages(fragment.mAdapter.selectedItems))

        dialog.dismiss()
        // The action mode may be null, and then only the dialog is closed.
        actionMode?.finish()
    }

    override fun onDialogNegativeClick(dialog: DialogFragment) {
        actionMode?.finish()
    }
}
