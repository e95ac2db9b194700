/*
 * Contract for the personal contacts source: a `StateFlow` of state, a trigger to load, and
 * suspend lookups of all contacts, by id plus lookup key, or by number. Each lookup takes
 * `ProjectionOptions` to pick extra fields; `getById` defaults to all flags false.
 */
package com.dortevik.android.asl.contacts.domain.personal

import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.models.ContactIdentifier
import kotlinx.coroutines.flow.StateFlow

interface PersonalContactsManager {

    val personalContactsState: StateFlow<PersonalContactsState>

    fun loadContacts()

    suspend fun getAll(projectionOptions: ProjectionOptions): Map<ContactIdentifier, Contact.Personal>

    suspend fun getById(contactId: Long, lookupKey: String, projectionOptions: ProjectionOptions = ProjectionOptions()): Contact.Personal?

    suspend fun getByNumber(number: String?, projectionOptions: ProjectionOptions): Contact.Personal?

    suspend fun checkContactIdentifier(contactId: Long, lookupKey: String): ContactIdentifier?

    fun registerContactsChangesObserver()

    suspend fun reset()
}
