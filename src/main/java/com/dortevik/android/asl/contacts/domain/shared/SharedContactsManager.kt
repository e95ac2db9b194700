package com.dortevik.android.asl.contacts.domain.shared

import com.dortevik.android.asl.base.account.AccountProperties
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.interfaces.IManager
import com.dortevik.android.asl.models.Contact
import kotlinx.coroutines.flow.StateFlow

/**
 * Holds the account's shared contacts (the shared phone book) and adds numbers to it.
 */
abstract class SharedContactsManager : IManager {

    protected abstract val state: StateFlow<SharedContactsState>

    val sharedContactsState: StateFlow<SharedContactsState>
        @JvmName("sharedContactsStateFlow")
        get() = state

    fun getSharedContactsState(): StateFlow<SharedContactsState> = state

    /**
     * Stored contacts unless forceRequest is set or none are stored; the server's otherwise.
     */
    abstract suspend fun getSharedContacts(
        accountProperties: AccountProperties,
        forceRequest: Boolean
    ): Result<List<Contact.Shared>>

    /**
     * Adds a contact with one number to the shared book; the result is the whole book afterwards.
     */
    abstract suspend fun addNumberToSharedContacts(
        accountProperties: AccountProperties,
        number: String,
        name: String
    ): Result<List<Contact.Shared>>

    abstract fun isSharedNumber(number: String): Boolean

    abstract fun isSharedContactName(name: String): Boolean

    /**
     * The held shared contact equal to or with the same name and numbers as the given one, or
     * null when it is no longer in the book.
     */
    abstract fun getSharedContact(contact: Contact.Shared): Contact.Shared?
}
