package com.dortevik.mobile.ui.sharedcontacts.viewmodel

import androidx.lifecycle.viewModelScope
import com.dortevik.android.asl.bookcontacts.interactors.editsharedcontacts.EditSharedContactsInteractor
import com.dortevik.android.asl.bookcontacts.interactors.shared.SharedContactsListInteractor
import com.dortevik.android.asl.contacts.domain.shared.SharedContactsState
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.models.Contact
import com.dortevik.mobile.ui.sharedcontacts.models.SharedContactVO
import com.dortevik.mobile.viewmodelutils.BaseViewModel
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * The shared contacts tab and the "add to shared" action of the contacts screen. The list follows
 * the shared contacts manager's state; adding a number goes through a confirmation, then the
 * screen that enters the number, then a note that it was added.
 */
class SharedContactsListViewModel : BaseViewModel<SharedContactsListViewState>() {

    private val listInteractor = SharedContactsListInteractor()
    private val editInteractor = EditSharedContactsInteractor()

    init {
        viewState = SharedContactsListViewState.NotInitialized
        subscribeOnSharedContacts()
        refresh()
    }

    private fun subscribeOnSharedContacts() {
        viewModelScope.launch {
            combine(listInteractor.sharedContacts, editInteractor.canEditSharedContacts) { state, canEdit ->
                toViewState(state, canEdit)
            }.collect { viewState = it }
        }
    }

    /**
     * Asks the server for the book again; a failure keeps the contacts held so far and shows the
     * connection error.
     */
    fun refresh() {
        viewModelScope.launch {
            if (listInteractor.updateSharedContacts() is Result.Failure) {
                setViewEffect(SharedContactsListViewEffect.ShowErrorViewEffect)
            }
        }
    }

    fun howToAddContact() {
        setViewEffect(SharedContactsListViewEffect.ShowAddContactsInstructionsViewEffect)
    }

    fun contactSelected(contact: SharedContactVO) {
        setViewEffect(SharedContactsListViewEffect.ShowContactDetailsViewEffect(contact.contact))
    }

    fun isAddingSharedContactsEnabled(): Boolean = editInteractor.canEditSharedContactsNow()

    fun addToSharedContactsClicked() {
        setViewEffect(SharedContactsListViewEffect.ShowAddToSharedContactsConfirmationViewEffect)
    }

    fun addToSharedContactsConfirmed() {
        setViewEffect(SharedContactsListViewEffect.ShowAddToSharedContactsViewEffect)
    }

    fun numberAddedToSharedContacts(number: String) {
        setViewEffect(SharedContactsListViewEffect.ShowAddToSharedContactsSucceededViewEffect(number))
    }

    private fun toViewState(state: SharedContactsState, canEdit: Boolean): SharedContactsListViewState =
        when (state) {
            is SharedContactsState.NotInitialised -> SharedContactsListViewState.NotInitialized
            is SharedContactsState.Loading -> SharedContactsListViewState.Loading(state.cachedContacts.toViewObjects())
            is SharedContactsState.SharedContactsReady -> finishedState(state.sharedContacts, canEdit)
            is SharedContactsState.LoadingError -> finishedState(state.cachedContacts, canEdit)
        }

    /**
     * An empty book gives Empty, never Loaded with an empty list.
     */
    private fun finishedState(contacts: List<Contact.Shared>, canEdit: Boolean): SharedContactsListViewState =
        if (contacts.isEmpty()) {
            SharedContactsListViewState.Empty(howToAddVisible = canEdit)
        } else {
            SharedContactsListViewState.Loaded(contacts.toViewObjects())
        }

    private fun List<Contact.Shared>.toViewObjects(): List<SharedContactVO> =
        sorted().map { SharedContactVO(it) }
}
