/*
 * Streams contact updates from a ContactsInteractor into LiveData for the contacts screen.
 * subscribeOnAllContacts starts the collection inside viewModelScope, and observers read each
 * result through contactsLiveData.
 */
package com.dortevik.mobile.ui.contacts

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dortevik.android.asl.contacts.domain.ContactsInteractor
import com.dortevik.android.asl.contacts.domain.GroupedContacts
import com.dortevik.mobile.viewmodelutils.postValue
import kotlinx.coroutines.launch

class ContactsViewModel : ViewModel() {

    private val contactsInteractor = ContactsInteractor()
    private val _contactsLivaData = MutableLiveData<GroupedContacts>()
    val contactsLiveData: LiveData<GroupedContacts>
        get() = _contactsLivaData

    fun subscribeOnAllContacts() {
        viewModelScope.launch {
            // Only the personal group of each emission reaches observers, wrapped in a new
            // GroupedContacts.
            contactsInteractor.allContactsFlow.collect { contacts ->
                contacts.personal.let {
                    contactsLiveData.postValue(GroupedContacts(it))
                }
            }
        }
    }
}
