package com.dortevik.mobile.ui.sharedcontacts.viewmodel

import com.dortevik.mobile.ui.sharedcontacts.models.SharedContactVO
import com.dortevik.mobile.viewmodelutils.ViewState

/**
 * What the shared contacts tab shows: nothing loaded yet, a load in progress over the contacts held
 * so far, the loaded contacts, or an empty book (with the "how to add" button when the user may
 * add contacts).
 */
sealed class SharedContactsListViewState : ViewState {
    object NotInitialized : SharedContactsListViewState()
    data class Loading(val cachedContacts: List<SharedContactVO>) : SharedContactsListViewState()
    data class Loaded(val contacts: List<SharedContactVO>) : SharedContactsListViewState()
    data class Empty(val howToAddVisible: Boolean) : SharedContactsListViewState()
}
