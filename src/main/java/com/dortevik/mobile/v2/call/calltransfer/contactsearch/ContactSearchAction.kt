/*
 * Sealed set of actions passed to ContactSearchViewModel.sendAction, so a when over them can cover
 * every case.
 */
package com.dortevik.mobile.v2.call.calltransfer.contactsearch

import com.dortevik.android.asl.models.NumberModel

sealed class ContactSearchAction {
    data class SearchContacts(val filter: String) : ContactSearchAction()
    /**
     * Carries a contact's numbers and display name, so one number can be chosen.
     */
    data class SelectPnoneNumber(val phones: List<NumberModel>, val name: String) :
        ContactSearchAction()

    data class TransferToNumber(val phone: String) : ContactSearchAction()

    object ShowDialpad : ContactSearchAction()
    object Close : ContactSearchAction()
}
