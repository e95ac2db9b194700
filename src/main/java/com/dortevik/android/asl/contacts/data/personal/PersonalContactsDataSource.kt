package com.dortevik.android.asl.contacts.data.personal

import com.dortevik.android.asl.contacts.domain.personal.ContactsResult
import com.dortevik.android.asl.models.ContactIdentifier
import com.dortevik.android.asl.utils.TaskCancelFlag

/**
 * The device's contacts provider.
 */
interface PersonalContactsDataSource {

    /**
     * Reads every contact with its numbers, e-mails, names, organization and ringtone. Blocking.
     */
    fun loadContacts(cancelFlag: TaskCancelFlag): ContactsResult

    /**
     * The current identifier of a contact, found by its lookup key even after its id changed; null
     * when the contact is gone.
     */
    suspend fun getById(contactId: Long, lookupKey: String): ContactIdentifier?
}
