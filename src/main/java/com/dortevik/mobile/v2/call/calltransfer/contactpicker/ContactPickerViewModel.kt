/*
 * Contract for the picker view model: initViewModel must be called with the picker type before
 * sendAction, which routes navigation.
 */
package com.dortevik.mobile.v2.call.calltransfer.contactpicker

import androidx.lifecycle.LiveData

interface ContactPickerViewModel {
    val contactPickerState: LiveData<ContactPickerState>

    fun initViewModel(type: ContactPickerFragment.ContactPickerType)
    fun sendAction(action: ContactPickerAction)
}
