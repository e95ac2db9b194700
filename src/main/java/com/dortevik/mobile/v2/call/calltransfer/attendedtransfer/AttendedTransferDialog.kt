/*
 * Injects the view model factory through the hosting CallActivity's component and binds the
 * complete and cancel buttons to the view model. Two LiveData drive the sheet: one enables or
 * disables the complete button, and the other dismisses the sheet once the view model reports it
 * closed.
 */
package com.dortevik.mobile.v2.call.calltransfer.attendedtransfer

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
 * Shown during an attended transfer: complete the transfer once the consult call is connected, or
 * cancel it. It can't be swiped away, so the transfer is always completed or cancelled.
 */
class AttendedTransferDialog : BottomSheetDialogFragment() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    private lateinit var viewModel: AttendedTransferDialogViewModelImpl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (requireActivity() as CallActivity).callActivityComponent.inject(this)
        // Scoped to this dialog and typed as the implementation, not an interface.
        viewModel = ViewModelProviders.of(this, viewModelFactory)[AttendedTransferDialogViewModelImpl::class.java]
        // Back press and outside taps no longer dismiss the sheet, so it ends through isClosed.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_attended_transfer, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val completeButton = view.findViewById<View>(R.id.attended_transfer_complete)
        completeButton.setOnClickListener { viewModel.completeTransfer() }
        view.findViewById<View>(R.id.attended_transfer_cancel).setOnClickListener { viewModel.cancelTransfer() }

        viewModel.isCompleteTransferEnabled.observe(viewLifecycleOwner) { completeButton.isEnabled = it }
        viewModel.isClosed.observe(viewLifecycleOwner) { isClosed ->
            if (isClosed) {
                // Tolerates a close that arrives after the activity has saved its state; a false
                // value leaves the sheet open.
                dismissAllowingStateLoss()
            }
        }
    }
}
