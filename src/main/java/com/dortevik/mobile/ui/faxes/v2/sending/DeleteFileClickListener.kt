package com.dortevik.mobile.ui.faxes.v2.sending

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dortevik.android.asl.faxes.v2.interactor.models.sending.AttachedFile
import com.dortevik.mobile.ui.MaterialDialogFragment
import com.dortevik.mobile.ui.faxes.v2.sending.viewmodels.SendFaxViewModel

/**
 * Answers the "remove this file?" dialog: on confirmation the file leaves the fax being sent,
 * which lives in the send screen's activity-scoped view model.
 */
class DeleteFileClickListener(
    private val fragment: Fragment,
    private val file: AttachedFile
) : MaterialDialogFragment.OnClickDialogListener {

    override fun onDialogPositiveClick(dialog: DialogFragment) {
        // A dialog answered after the screen was left has nothing to remove the file from.
        fragment.activity?.let { activity ->
            ViewModelProvider(activity)[SendFaxViewModel::class.java].deleteFile(file)
        }
        dialog.dismiss()
    }

    override fun onDialogNegativeClick(dialog: DialogFragment) {
        dialog.dismiss()
    }
}
