/*
 * The user intents the contacts list screen sends its view model: reload, choose among a contact's
 * numbers, transfer to a number, or open the dialpad.
 */
package com.dortevik.mobile.v2.call.calltransfer.contactsList

import com.dortevik.android.asl.models.NumberModel

sealed class ContactsListAction {
    object Refresh : ContactsListAction()
    data class SelectPnoneNumber(val phones: List<NumberModel>, val name: String) : ContactsListAction()
    data class TransferToNumber(val phone: String) : ContactsListAction()
    object ShowDialpad : ContactsListAction()
}
