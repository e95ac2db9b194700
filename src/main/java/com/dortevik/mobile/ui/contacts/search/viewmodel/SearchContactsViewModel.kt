/*
 * Keeps the contact search screen's state: it starts with the unfiltered contacts and presence,
 * and each text change re-queries the interactor off the main thread and replaces only the grouped
 * contacts. The mode from setMode picks between all contacts and fax-number contacts for every
 * later query.
 */
package com.dortevik.mobile.ui.contacts.search.viewmodel

import androidx.lifecycle.viewModelScope
import com.dortevik.android.asl.contacts.domain.ContactsInteractor
import com.dortevik.mobile.ui.contacts.SelectContactsActivity
import com.dortevik.mobile.viewmodelutils.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SearchContactsViewModel : BaseViewModel<SearchContactsViewState>() {

    private val contactsInteractor = ContactsInteractor()

    private var searchJob: Job? = null

    // Single-threaded IO dispatcher so searches run one at a time
    private val dispatcher = Dispatchers.IO.limitedParallelism(1)

    private var mode: SelectContactsActivity.ContactMode? = null

    /**
     * Runs synchronously at construction with a null filter, so the screen has a full list before
     * any search is typed.
     */
    init {
        viewState = SearchContactsViewState(
            groupedContacts = contactsInteractor.getContacts(null),
            usersPresence = contactsInteractor.getUserPresence()
        )
    }

    fun setMode(mode: SelectContactsActivity.ContactMode?) {
        this.mode = mode
        if (mode == SelectContactsActivity.ContactMode.FAXES) {
            viewState = viewState.copy(
                groupedContacts = contactsInteractor.getAllContactsWithFaxesNumbers(selfExclude = false)
            )
        }
    }

    fun searchTextChanged(filter: String) {
        // Cancelling the previous job skips a queued search that has not started yet, since the
        // dispatcher runs one at a time.
        searchJob?.cancel()
        searchJob = viewModelScope.launch(dispatcher) {
            // The mode is read when the search runs, not when it is queued, so a setMode call in
            // between applies to it.
            val contacts = if (mode == SelectContactsActivity.ContactMode.FAXES) {
                contactsInteractor.getAllContactsWithFaxesNumbers(
                    filter,
                    false
                )
            } else {
                contactsInteractor.getContacts(filter)
            }
            // viewState is written on the main thread, and presence stays as it was loaded at
            // init.
            viewModelScope.launch(Dispatchers.Main) {
                viewState = viewState.copy(groupedContacts = contacts)
            }
        }
    }
}
