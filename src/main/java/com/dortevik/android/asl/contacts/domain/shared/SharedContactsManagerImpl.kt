/*
 * Keeps the shared contact book in a state flow fed by the book contacts repository. init
 * publishes the stored book once, getSharedContacts and addNumberToSharedContacts replace the
 * state with the repository's answer, and the isShared and getSharedContact lookups read only the
 * current state. Loading keeps the contacts held so far, and LoadingError keeps the cached ones
 * that the failure carried.
 */
package com.dortevik.android.asl.contacts.domain.shared

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.base.account.AccountProperties
import com.dortevik.android.asl.base.account.getAccountProperties
import com.dortevik.android.asl.bookcontacts.models.BookType
import com.dortevik.android.asl.bookcontacts.repository.BookContactsRepository
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.utils.ASLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class SharedContactsManagerImpl(
    private val bookContactsRepository: BookContactsRepository
) : SharedContactsManager() {

    private val _state = MutableStateFlow<SharedContactsState>(SharedContactsState.NotInitialised)

    override val state: StateFlow<SharedContactsState>
        get() = _state

    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * The stored book of the signed-in account is published as soon as the manager exists.
     */
    init {
        coroutineScope.launch {
            try {
                val accountManager = ServiceManager.getInstance().getManager("account") as IAccountManager
                // Without a signed-in account nothing is published, and the state stays
                // NotInitialised.
                val accountProperties = accountManager.currentAccount.getAccountProperties() ?: return@launch
                val stored = bookContactsRepository.getContactsLocally(accountProperties, BookType.SHARED)
                // An empty stored book is not published. The NotInitialised check also keeps a
                // getSharedContacts result that arrived first from being overwritten by this
                // slower read.
                if (stored.isNotEmpty() && _state.value is SharedContactsState.NotInitialised) {
                    _state.value = SharedContactsState.SharedContactsReady(stored.toSharedContacts())
                }
            } catch (e: Exception) {
                ASLog.e("SharedContactsManager: can't read stored shared contacts", e)
            }
        }
    }

    override suspend fun getSharedContacts(
        accountProperties: AccountProperties,
        forceRequest: Boolean
    ): Result<List<Contact.Shared>> {
        // Loading keeps the contacts already held, so the state still carries them while the
        // request runs.
        _state.value = SharedContactsState.Loading(_state.value.getContacts())
        return when (val result = bookContactsRepository.getContacts(accountProperties, BookType.SHARED, forceRequest)) {
            is Result.Success -> {
                val contacts = result.data.toSharedContacts()
                _state.value = SharedContactsState.SharedContactsReady(contacts)
                Result.Success(contacts)
            }
            is Result.Failure -> {
                // On failure, the state and the result both carry the repository's cached
                // contacts, not the ones held before.
                val cached = result.cachedData.toSharedContacts()
                _state.value = SharedContactsState.LoadingError(result.error, cached)
                Result.Failure(result.error, cached)
            }
        }
    }

    override suspend fun addNumberToSharedContacts(
        accountProperties: AccountProperties,
        number: String,
        name: String
    ): Result<List<Contact.Shared>> {
        // Unlike getSharedContacts, the state is not set to Loading, and a failure leaves it
        // unchanged.
        return when (val result = bookContactsRepository.addContact(accountProperties, BookType.SHARED, number, name)) {
            is Result.Success -> {
                val contacts = result.data.toSharedContacts()
                _state.value = SharedContactsState.SharedContactsReady(contacts)
                Result.Success(contacts)
            }
            is Result.Failure -> Result.Failure(result.error, result.cachedData.toSharedContacts())
        }
    }

    override fun isSharedNumber(number: String): Boolean =
        _state.value.getContacts().any { it.hasNumber(number) }

    override fun isSharedContactName(name: String): Boolean {
        val trimmed = name.trim()
        // The comparison is trimmed and ignores case, so " Front Desk " matches "front desk". A
        // blank name never matches.
        return trimmed.isNotEmpty() && _state.value.getContacts().any { it.name.trim().equals(trimmed, ignoreCase = true) }
    }

    override fun getSharedContact(contact: Contact.Shared): Contact.Shared? {
        // Equality is tried first, then a same-named contact whose numbers include all the given
        // ones. A held copy with extra numbers therefore still counts.
        val contacts = _state.value.getContacts()
        return contacts.firstOrNull { it == contact }
            ?: contacts.firstOrNull { it.name == contact.name && it.numbers.containsAll(contact.numbers) }
    }

    override fun onCleared() {
        // Also cancels the init read if it is still running.
        coroutineScope.cancel()
    }
}
