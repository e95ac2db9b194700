/*
 * Contract for reading and adding contacts per account and book type.
 */
package com.dortevik.android.asl.bookcontacts.repository

import com.dortevik.android.asl.base.account.AccountProperties
import com.dortevik.android.asl.bookcontacts.models.BookContactDomainModel
import com.dortevik.android.asl.bookcontacts.models.BookType
import com.dortevik.android.asl.errorhandling.domain.Result

interface BookContactsRepository {

    /**
     * Returns a Result-wrapped list. forceRequest defaults to false when omitted.
     */
    suspend fun getContacts(accountProperties: AccountProperties, bookType: BookType, forceRequest: Boolean = false): Result<List<BookContactDomainModel>>

    /**
     * Returns a plain list with no Result wrapper, so this call has no error channel of its own.
     */
    suspend fun getContactsLocally(accountProperties: AccountProperties, bookType: BookType): List<BookContactDomainModel>

    /**
     * Adding a contact yields a Result holding a list of contacts rather than the single new
     * entry.
     */
    suspend fun addContact(accountProperties: AccountProperties, bookType: BookType, number: String, contactName: String ): Result<List<BookContactDomainModel>>
}
