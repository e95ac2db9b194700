/*
 * The transfer dialog's view of its view model: one LiveData of enabled options and one open call
 * per transfer choice.
 */
package com.dortevik.mobile.v2.call.calltransfer

import androidx.lifecycle.LiveData
import com.dortevik.mobile.v2.call.CallRouter

/**
 * setRouter must be called before any open… function.
 */
interface CallTransferDialogViewModel {

    fun getTransfersEnabled(): LiveData<TransfersEnabledVO>

    fun openAttendedTransferDialog()

    fun openCallToExtension()

    fun openCallToMyVoicemail()

    fun openCallToAnotherVoicemail()

    fun setRouter(router: CallRouter)
}
