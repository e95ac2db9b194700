/*
 * Exposes the screen's current state as LiveData and takes user actions; initViewModel must run
 * before sendAction, because it picks the contacts source and the picker mode.
 */
package com.dortevik.mobile.v2.call.calltransfer.contactsList

import androidx.lifecycle.LiveData

import com.dortevik.mobile.v2.call.calltransfer.contactpicker.ContactPickerFragment

interface ContactsListViewModel {
    val contactsListState: LiveData<ContactsListState>
    fun initViewModel(
        type: ContactsListFragment.FragmentType,
        pickerType: ContactPickerFragment.ContactPickerType,
        showOnlyUsers: Boolean,
        callerExt: String,
    )

    fun sendAction(action: ContactsListAction)
}
