/*
 * Builds the transfer sheet, injects the view model factory through the hosting CallActivity's
 * component, and gives the view model that activity's router. Each option click only forwards to
 * the view model, and the close button dismisses the sheet. The enabled-transfers LiveData shows
 * or hides both voicemail options together and the attended option on its own.
 */
package com.dortevik.mobile.v2.call.calltransfer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import com.dortevik.mobile.R
import com.dortevik.mobile.v2.call.CallActivity
import com.dortevik.mobile.viewmodelutils.ViewModelFactory
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import javax.inject.Inject

/**
 * Transfer choices for the active call: to an extension or number, to the user's own voicemail,
 * to another extension's voicemail, or an attended transfer. The voicemail and attended choices
 * are shown only while the view model allows them. Opened by CallRouter over a CallActivity.
 */
class CallTransferDialog : BottomSheetDialogFragment() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    private lateinit var viewModel: CallTransferDialogViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws unless the host is a CallActivity, which supplies both the component and
        // the router.
        val callActivity = requireActivity() as CallActivity
        // Must run before viewModelFactory is read on the next line.
        callActivity.callActivityComponent.inject(this)
        // Scoped to this dialog, so it outlives a configuration change together with the dialog.
        viewModel = ViewModelProviders.of(this, viewModelFactory)[CallTransferDialogViewModelImpl::class.java]
        // Runs on every onCreate, so a recreated dialog passes the new activity's router to the
        // kept view model, and it runs before any click can reach an open function.
        viewModel.setRouter(callActivity.callRouter)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_call_transfer, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toExtension = view.findViewById<View>(R.id.transfer_option_extension)
        val toMyVoicemail = view.findViewById<View>(R.id.transfer_option_my_voicemail)
        val toAnotherVoicemail = view.findViewById<View>(R.id.transfer_option_another_voicemail)
        val attended = view.findViewById<View>(R.id.transfer_option_attended)

        toExtension.setOnClickListener { viewModel.openCallToExtension() }
        toMyVoicemail.setOnClickListener { viewModel.openCallToMyVoicemail() }
        toAnotherVoicemail.setOnClickListener { viewModel.openCallToAnotherVoicemail() }
        attended.setOnClickListener { viewModel.openAttendedTransferDialog() }
        view.findViewById<View>(R.id.transfer_close).setOnClickListener { dismiss() }

        // Tied to viewLifecycleOwner, so observation ends with this view.
        viewModel.getTransfersEnabled().observe(viewLifecycleOwner) { enabled ->
            val voicemailVisibility = if (enabled.voicemailTransfer) View.VISIBLE else View.GONE
            toMyVoicemail.visibility = voicemailVisibility
            toAnotherVoicemail.visibility = voicemailVisibility
            attended.visibility = if (enabled.attendedTransfer) View.VISIBLE else View.GONE
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): CallTransferDialog = CallTransferDialog()
    }
}
