/*
 * Contract between the transfer dialpad screen and its logic: the screen sets the picker type
 * once, sends user actions, and observes states and separately delivered effects.
 */
package com.dortevik.mobile.v2.call.calltransfer.transferdialpad

import androidx.lifecycle.LiveData
import com.dortevik.mobile.ui.base.SingleLiveEvent
import com.dortevik.mobile.v2.call.calltransfer.contactpicker.ContactPickerFragment
import com.dortevik.mobile.viewmodelutils.Effect
import com.dortevik.mobile.viewmodelutils.ViewState

interface TransferDialpadViewModel {

    fun initViewModel(type: ContactPickerFragment.ContactPickerType)

    fun sendAction(action: TransferDialpadAction)

    fun viewStates(): LiveData<ViewState>

    fun viewEffects(): SingleLiveEvent<Effect>
}
