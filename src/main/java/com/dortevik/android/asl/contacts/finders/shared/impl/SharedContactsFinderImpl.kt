/*
 * Finds the first contact in the signed-in account's stored shared book that has a given number,
 * and keeps the book in memory after reading it. find hands the lookup to getSharedContacts, which
 * returns the held list once it is set and otherwise finds the current account and reads the book
 * through the repository.
 */
package com.dortevik.android.asl.contacts.finders.shared.impl

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.base.account.getAccountProperties
import com.dortevik.android.asl.bookcontacts.models.BookType
import com.dortevik.android.asl.bookcontacts.repository.BookContactsRepository
import com.dortevik.android.asl.contacts.domain.shared.hasNumber
import com.dortevik.android.asl.contacts.domain.shared.toSharedContacts
import com.dortevik.android.asl.contacts.finders.shared.SharedContactsFinder
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.models.Contact

/**
 * Looks numbers up in the stored shared book of the signed-in account. The book is read once, on
 * the first lookup.
 */
internal class SharedContactsFinderImpl(
    private val repository: BookContactsRepository
) : SharedContactsFinder {

    /**
     * Stays null until a read gets account properties; after that it is never read again, even
     * when the held list is empty.
     */
    private var sharedContacts: List<Contact.Shared>? = null

    override suspend fun find(number: String): Contact.Shared? {
        // An empty number returns null before the book is loaded.
        if (number.isEmpty()) return null
        return getSharedContacts().firstOrNull { it.hasNumber(number) }
    }

    private suspend fun getSharedContacts(): List<Contact.Shared> {
        sharedContacts?.let { return it }
        val accountManager = ServiceManager.getInstance().getManager("account") as IAccountManager
        // With no account properties the empty list is returned but not held, so the next lookup
        // tries the read again.
        val accountProperties = accountManager.currentAccount.getAccountProperties() ?: return emptyList()
        return repository.getContactsLocally(accountProperties, BookType.SHARED)
            .toSharedContacts()
            .also { sharedContacts = it }
    }
}
