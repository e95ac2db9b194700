@file:JvmName("SharedContactsStateKt")

package com.dortevik.android.asl.contacts.domain.shared

import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.models.Contact

/**
 * The shared (speed-dial book) contacts held by the shared contacts manager.
 */
sealed class SharedContactsState {
    object NotInitialised : SharedContactsState()

    /**
     * A request is running; cachedContacts are the stored ones meanwhile.
     */
    data class Loading(val cachedContacts: List<Contact.Shared>) : SharedContactsState()

    data class SharedContactsReady(val sharedContacts: List<Contact.Shared>) : SharedContactsState()

    /**
     * The last request failed; cachedContacts are the stored ones.
     */
    data class LoadingError(val error: Error, val cachedContacts: List<Contact.Shared>) : SharedContactsState()
}

/**
 * The contacts this state holds, ready or cached; empty before the first load.
 */
fun SharedContactsState.getContacts(): List<Contact.Shared> = when (this) {
    is SharedContactsState.NotInitialised -> emptyList()
    is SharedContactsState.Loading -> cachedContacts
    is SharedContactsState.SharedContactsReady -> sharedContacts
    is SharedContactsState.LoadingError -> cachedContacts
}

val SharedContactsState.contacts: List<Contact.Shared>
    @JvmName("contactsOf")
    get() = getContacts()
