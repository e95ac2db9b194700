/*
 * Turns call-screen navigation requests into calls on a shared BaseRouterImpl: bottom sheet
 * dialogs built from factory lambdas, fragments placed in fragment_container under fixed tags,
 * pops by those same tags, and finishing the activity. init must receive the activity before any
 * other method is used; CallActivity does this in onCreate. Only the call transfer dialog is kept
 * as a field, so it can later be checked for visibility and dismissed. Each tag is shared by a
 * pair of methods: the tag a fragment is shown under is the one its close method pops.
 */
package com.dortevik.mobile.v2.call

import androidx.appcompat.app.AppCompatActivity
import com.dortevik.android.asl.v2.di.base.ActivityScope
import com.dortevik.mobile.R
import com.dortevik.mobile.di.app.BaseRouterImpl
import com.dortevik.mobile.ui.parkingslots.view.ParkingSlotsFragmentDialog
import com.dortevik.mobile.v2.call.calloutgoingactive.view.OutgoingActiveCallFragment
import com.dortevik.mobile.v2.call.calltransfer.CallTransferDialog
import com.dortevik.mobile.v2.call.calltransfer.attendedtransfer.AttendedTransferDialog
import com.dortevik.mobile.v2.call.calltransfer.contactpicker.ContactPickerFragment
import com.dortevik.mobile.v2.call.calltransfer.contactsearch.ContactSearchFragment
import com.dortevik.mobile.v2.call.calltransfer.transferdialpad.TransferDialpadFragment
import javax.inject.Inject

/**
 * One instance per activity component, so everything injected into the same CallActivity shares
 * the stored transfer dialog reference.
 */
@ActivityScope
class CallRouter @Inject constructor(private val baseRouter: BaseRouterImpl) {

    fun init(activity: AppCompatActivity) {
        baseRouter.init(activity)
    }

    fun openParkingSpotsDialog() {
        // Passes the companion's newInstance as the factory, so the base router creates the dialog
        // itself.
        baseRouter.showBottomSheetDialog(ParkingSlotsFragmentDialog.Companion::newInstance, PARKING_SPOTS_DIALOG_TAG)
    }

    fun openCallRecordingGuideDialog(url: String) {
        // The dialog gets three string resource ids and the url as arguments, and is shown with no
        // tag.
        baseRouter.showBottomSheetDialog({
            SupportWebViewBottomSheetDialog().apply {
                arguments = SupportWebViewBottomSheetDialog.createArgs(
                    R.string.audio_guide, R.string.to_enable_audio_for_your_device, R.string.do_not_show_the_call_recording, url)
            } }, null)
    }

    /**
     * Holds only the most recently opened transfer dialog; each openCallTransferDialog call
     * replaces it.
     */
    private var callTransferDialog: CallTransferDialog? = null

    fun openCallTransferDialog() {
        // The result is cast, so showBottomSheetDialog must return the created dialog for this
        // reference to be kept.
        callTransferDialog = baseRouter.showBottomSheetDialog(CallTransferDialog.Companion::newInstance, null) as CallTransferDialog
    }

    fun closeCallTransferDialog() {
        // Dismisses only a stored dialog that is currently visible; a dialog never opened or
        // already hidden is left alone.
        if (isCallTransferDialogVisible()) {
            callTransferDialog?.dismiss()
        }
    }

    fun openOutgoingActiveCallScreen() {
        baseRouter.showFragment(
            R.id.fragment_container, OutgoingActiveCallFragment.newInstance(),
            OUTGOING_ACTIVE_CALL_FRAGMENT_TAG)
    }

    fun isCallTransferDialogVisible(): Boolean {
        // Returns false until a transfer dialog has been opened; after that it reports
        // Fragment.isVisible of the stored instance.
        return callTransferDialog != null && callTransferDialog!!.isVisible
    }

    fun openContactPickerScreen(pickerType: ContactPickerFragment.ContactPickerType) {
        baseRouter.showFragment(
            R.id.fragment_container, ContactPickerFragment.newInstance(pickerType),
            CONTACT_PICKER_FRAGMENT_TAG, true
        )
    }

    fun openAttendedTransferDialog() {
        // The cast result is not stored, so this dialog cannot be closed through the router.
        baseRouter.showBottomSheetDialog({ AttendedTransferDialog() }, ATTENDED_TRANSFER_DIALOG_TAG) as AttendedTransferDialog
    }

    fun closeContactPickerScreen() {
        // Pops by the tag that openContactPickerScreen uses to show the fragment.
        baseRouter.popFragment(CONTACT_PICKER_FRAGMENT_TAG)
    }

    fun closeTransferDialpadScreen() {
        baseRouter.popFragment(TRANSFER_DIALPAD_FRAGMENT_TAG)
    }

    fun closeCallScreen() {
        // Finishes the activity that was passed to init.
        baseRouter.finishActivity()
    }

    fun openCallTransferDialpad(pickerType: ContactPickerFragment.ContactPickerType) {
        baseRouter.showFragment(
            R.id.fragment_container, TransferDialpadFragment.newInstance(pickerType),
            TRANSFER_DIALPAD_FRAGMENT_TAG, true
        )
    }

    fun openContactSearchScreen(pickerType: ContactPickerFragment.ContactPickerType) {
        baseRouter.showFragment(
            R.id.fragment_container, ContactSearchFragment.newInstance(pickerType),
            CONTACT_SEARCH_FRAGMENT_TAG, true
        )
    }

    fun closeContactSearchScreen() {
        baseRouter.popFragment(CONTACT_SEARCH_FRAGMENT_TAG)
    }

    private companion object {
        /**
         * Not marked private on its own, but the companion object is private, so it is still
         * visible only inside CallRouter.
         */
        const val PARKING_SPOTS_DIALOG_TAG = "parking_spots_dialog_tag"
        private const val OUTGOING_ACTIVE_CALL_FRAGMENT_TAG = "OutgoingActiveCallFragmentTag"
        private const val CONTACT_PICKER_FRAGMENT_TAG = "ContactPickerFragmentTag"
        private const val CONTACT_SEARCH_FRAGMENT_TAG = "ContactSearchFragmentTag"
        private const val TRANSFER_DIALPAD_FRAGMENT_TAG = "TransferDialpadFragmentTag"
        private const val ATTENDED_TRANSFER_DIALOG_TAG = "AttendedTransferDialogTag"
    }
}
