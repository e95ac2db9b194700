/*
 * Exposes the shared-contacts state stream and a refresh call, resolving the account and
 * shared-contacts managers by key from the ServiceManager singleton. A refresh reads the current
 * account's properties and asks the shared-contacts manager for the list.
 */
package com.dortevik.android.asl.bookcontacts.interactors.shared

import com.dortevik.android.asl.account.managers.AccountManager
import com.dortevik.android.asl.base.account.accountProperties
import com.dortevik.android.asl.contacts.domain.shared.SharedContactsManager
import com.dortevik.android.asl.contacts.domain.shared.SharedContactsState
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.Contact
import kotlinx.coroutines.flow.Flow

class SharedContactsListInteractor {

    /**
     * These getters have no backing field, so every access looks the manager up again instead of
     * caching it.
     */
    private val serviceManager: ServiceManager
        get() = ServiceManager.getInstance()

    private val accountManager: AccountManager
        get() = serviceManager.getManager("account") as AccountManager

    private val sharedContactsManager: SharedContactsManager
        get() = serviceManager.getManagerV2("shared_contacts_manager") as SharedContactsManager

    private val currentAccount: AccountModel?
        get() = accountManager.currentAccount

    /**
     * Unlike the getters, this is read once, when the object is built.
     */
    val sharedContacts: Flow<SharedContactsState> = sharedContactsManager.sharedContactsState

    suspend fun updateSharedContacts(): Result<List<Contact.Shared>> {
        // When accountProperties yields null, the refresh returns a logout error without calling
        // the manager.
        val accountProperties = currentAccount.accountProperties ?: return Result.Failure(Error.LogoutError)
        return sharedContactsManager.getSharedContacts(accountProperties, true)
    }
}
