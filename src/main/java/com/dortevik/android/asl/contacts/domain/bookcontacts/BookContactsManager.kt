/*
 * Passes contact-book queries straight to BookContactsRepository, with no caching, filtering or
 * error mapping of its own. It satisfies the IManager contract, but it holds no state beyond the
 * repository, so its cleanup hook does nothing.
 */
package com.dortevik.android.asl.contacts.domain.bookcontacts

import com.dortevik.android.asl.base.account.AccountProperties
import com.dortevik.android.asl.bookcontacts.models.BookContactDomainModel
import com.dortevik.android.asl.bookcontacts.models.BookType
import com.dortevik.android.asl.bookcontacts.repository.BookContactsRepository
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.interfaces.IManager

class BookContactsManager(
    private val bookContactsRepository: BookContactsRepository
) : IManager {

    suspend fun getContacts(
        accountProperties: AccountProperties,
        bookType: BookType,
        forceRequest: Boolean
    ): Result<List<BookContactDomainModel>> =
        bookContactsRepository.getContacts(accountProperties, bookType, forceRequest)

    /**
     * Returns a plain list rather than a Result and takes no forceRequest flag, so callers get no
     * error wrapper from this path.
     */
    suspend fun getContactsLocally(
        accountProperties: AccountProperties,
        bookType: BookType
    ): List<BookContactDomainModel> = bookContactsRepository.getContactsLocally(accountProperties, bookType)

    override fun onCleared() {

    }
}
