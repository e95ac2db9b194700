/*
 * Every state the contacts list screen can render: the initial and loading states, loaded
 * contacts, errors, a choice among several numbers, a busy contact and a number picked for a new
 * call. The view model pushes these to the screen through LiveData.
 */
package com.dortevik.mobile.v2.call.calltransfer.contactsList

import com.dortevik.android.asl.executor.JobResult
import com.dortevik.android.asl.models.NumberModel

sealed class ContactsListState {
    object Default : ContactsListState()
    object Refreshing : ContactsListState()
    data class Contacts(val contacts: List<PickerContactModel>) : ContactsListState()
    object ErrorEmptyContact : ContactsListState()
    data class SelectPhoneNumber(
        val phones: List<NumberModel>,
        val name: String,
    ) : ContactsListState()

    /**
     * Published instead of transferring when a contact's single number reports in-call presence.
     */
    data class ContactIsInCall(
        val phones: List<NumberModel>,
        val name: String,
    ) : ContactsListState()

    data class Error(val error: JobResult<Any>) : ContactsListState()

    data class AddNewCall(val phone: String) : ContactsListState()
}
