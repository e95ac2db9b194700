/*
 * Fetches the account's shared-book contacts from the repository's local source by passing
 * BookType.SHARED to getContactsLocally. The result is returned unchanged.
 */
package com.dortevik.android.asl.managers

import com.dortevik.android.asl.base.account.AccountProperties
import com.dortevik.android.asl.bookcontacts.models.BookContactDomainModel
import com.dortevik.android.asl.bookcontacts.models.BookType
import com.dortevik.android.asl.bookcontacts.repository.BookContactsRepository

internal suspend fun loadSharedContactsLocally(
    repository: BookContactsRepository,
    accountProperties: AccountProperties,
): List<BookContactDomainModel> = repository.getContactsLocally(accountProperties, BookType.SHARED)
