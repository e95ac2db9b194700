package com.dortevik.mobile.v2.sharedcontacts.confirmation

import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.dortevik.mobile.R
import com.dortevik.mobile.utilities.tryToFormatPhoneNumber
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * In CONFIRMATION mode, asks whether a number should be added to the shared contacts (which the
 * whole company sees). Confirming sends the fragment result [RESULT_KEY] with [RESULT_CONFIRMED]
 * set to true through the fragment manager that shows the dialog. In SUCCEEDED mode, tells that
 * the number was added.
 */
class ConfirmAddToSharedContactsDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val mode = args.getSerializable(ARG_VIEW_MODE) as SharedContactsDialogViewMode
        val builder = MaterialAlertDialogBuilder(requireContext())
        return when (mode) {
            SharedContactsDialogViewMode.CONFIRMATION -> builder
                .setTitle(R.string.AddToSharedContactsConfirmationTitle)
                .setMessage(R.string.AddToSharedContactsConfirmationMessage)
                .setNegativeButton(R.string.Cancel) { dialog, _ -> dialog.dismiss() }
                .setPositiveButton(R.string.AddToShared) { _, _ ->
                    parentFragmentManager.setFragmentResult(RESULT_KEY, bundleOf(RESULT_CONFIRMED to true))
                }
                .create()
            SharedContactsDialogViewMode.SUCCEEDED -> builder
                .setTitle(R.string.AddToSharedContactsSucceededTitle)
                .setMessage(
                    getString(
                        R.string.AddToSharedContactsSucceededMessage,
                        args.getString(ARG_NUMBER).orEmpty().tryToFormatPhoneNumber()
                    )
                )
                .setPositiveButton(R.string.Ok) { dialog, _ -> dialog.dismiss() }
                .create()
        }
    }

    companion object {
        const val RESULT_KEY = "extra_add_to_shared_contacts_confirmed_key"
        const val RESULT_CONFIRMED = "extra_add_to_shared_contacts_confirmed_bundle"
        private const val ARG_VIEW_MODE = "view_mode"
        private const val ARG_NUMBER = "number"

        /**
         * [number] is the number that was added, shown in SUCCEEDED mode.
         */
        fun newInstance(
            viewMode: SharedContactsDialogViewMode,
            number: String? = null
        ): ConfirmAddToSharedContactsDialog = ConfirmAddToSharedContactsDialog().apply {
            arguments = bundleOf(ARG_VIEW_MODE to viewMode, ARG_NUMBER to number)
        }
    }
}
