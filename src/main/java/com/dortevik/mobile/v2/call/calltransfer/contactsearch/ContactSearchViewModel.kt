/*
 * Contract between the contact search screen and its logic: actions go in through sendAction, and
 * resulting states come out through contactsListState.
 */
package com.dortevik.mobile.v2.call.calltransfer.contactsearch

import androidx.lifecycle.LiveData
import com.dortevik.mobile.v2.call.calltransfer.contactpicker.ContactPickerFragment

interface ContactSearchViewModel {
    val contactsListState: LiveData<ContactSearchState>
    fun initViewModel(pickerType: ContactPickerFragment.ContactPickerType)
    fun sendAction(action: ContactSearchAction)
}
