/*
 * Sealed set of states published through contactsListState; each variant carries only the data its
 * case needs, such as search results, a contact's numbers or one phone string.
 */
package com.dortevik.mobile.v2.call.calltransfer.contactsearch

import com.dortevik.android.asl.executor.JobResult
import com.dortevik.android.asl.models.NumberModel
import com.dortevik.mobile.ui.contacts.viewobjects.SearchResultVO

sealed class ContactSearchState {

    /**
     * Object with no data, separate from Error, which wraps a JobResult.
     */
    object ErrorEmptyContact : ContactSearchState()

    data class Error(val error: JobResult<Any>) : ContactSearchState()

    object Default : ContactSearchState()

    data class Contacts(
        val contacts: List<SearchResultVO>,
    ) : ContactSearchState()

    data class SelectPhoneNumber(val phones: List<NumberModel>, val name: String) :
        ContactSearchState()

    data class AddNewCall(val phone: String) : ContactSearchState()

    /**
     * Same fields as SelectPhoneNumber, so a contact's numbers and name are carried the same way
     * in both cases.
     */
    data class ContactIsInCall(val phones: List<NumberModel>, val name: String) :
        ContactSearchState()
}
