package com.dortevik.android.asl.contacts.domain.personal

import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.models.ContactIdentifier

/**
 * The device contacts held by the personal contacts manager.
 */
sealed class PersonalContactsState {
    object NotInitialised : PersonalContactsState()
    object Loading : PersonalContactsState()
    data class ContactsReady(val contacts: Map<ContactIdentifier, Contact.Personal>) : PersonalContactsState()

    /**
     * The contacts could not be read, e.g. without the contacts permission.
     */
    object ContactsUnavailable : PersonalContactsState()
}

/**
 * The held contacts in name order; empty unless they are ready.
 */
fun PersonalContactsState.getContacts(): List<Contact.Personal> =
    (this as? PersonalContactsState.ContactsReady)?.contacts?.values?.sorted() ?: emptyList()
