/*
 * UI state for the contact picker: Default until the view model is initialised, then one
 * ContactListState describing tabs and user-only filtering.
 */
package com.dortevik.mobile.v2.call.calltransfer.contactpicker

sealed class ContactPickerState {
    object Default : ContactPickerState()
    data class ContactListState(
        val showOnlyUsers: Boolean,
        val callerExt: String,
        val defaultTabIndex: Int,
        val showCompanyTab: Boolean,
        val showSharedTab: Boolean,
    ) : ContactPickerState()
}
