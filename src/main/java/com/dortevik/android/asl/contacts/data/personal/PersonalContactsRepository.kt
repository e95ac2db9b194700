/*
 * Moves both blocking data-source reads onto the IO dispatcher so coroutine callers can use them.
 * It adds no caching or mapping of its own.
 */
package com.dortevik.android.asl.contacts.data.personal

import com.dortevik.android.asl.contacts.domain.personal.ContactsResult
import com.dortevik.android.asl.models.ContactIdentifier
import com.dortevik.android.asl.utils.TaskCancelFlag
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PersonalContactsRepository(
    private val dataSource: PersonalContactsDataSource
) {

    suspend fun loadContacts(cancelFlag: TaskCancelFlag): ContactsResult = withContext(Dispatchers.IO) {
        // The cancel flag is passed through unchanged.
        dataSource.loadContacts(cancelFlag)
    }

    suspend fun getContactIdentifier(contactId: Long, lookupKey: String): ContactIdentifier? =
        withContext(Dispatchers.IO) {
            dataSource.getById(contactId, lookupKey)
        }
}
