/*
 * Builds the company contact list for the current account. It loads the COMPANY book through the
 * book contacts manager and matches each contact's first number against known extensions. It then
 * drops the user's own extension and the caller's, sorts by extension, and sets each entry's type.
 * Managers and the current account are looked up from ServiceManager by string key on every
 * access. A failed load still yields cached contacts, processed the same way as fresh ones.
 */
package com.dortevik.android.asl.bookcontacts.interactors.company

import com.dortevik.android.asl.account.managers.AccountManager
import com.dortevik.android.asl.base.account.AccountProperties
import com.dortevik.android.asl.base.account.getAccountProperties
import com.dortevik.android.asl.bookcontacts.models.BookContactDomainModel
import com.dortevik.android.asl.bookcontacts.models.BookType
import com.dortevik.android.asl.contacts.domain.bookcontacts.BookContactsManager
import com.dortevik.android.asl.contacts.domain.extension.ExtensionManager
import com.dortevik.android.asl.contacts.domain.extension.ExtensionType
import com.dortevik.android.asl.contacts.domain.extension.getExtensions
import com.dortevik.android.asl.contacts.domain.extension.toNumberMap
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.Contact

class CompanyContactsInteractorBookImpl : CompanyContactsInteractor {

    /**
     * These getters run on every access, so each use reads the registry and current account as
     * they are at that moment; nothing is cached here.
     */
    private val serviceManager get() = ServiceManager.getInstance()
    private val accountManager get() = serviceManager.getManager("account") as AccountManager
    private val extensionManager: ExtensionManager
        get() {
            return serviceManager.getManager("extension_manager") as ExtensionManager
        }
    private val bookContactsManager: BookContactsManager
        get() {
            return serviceManager.getManagerV2("book_contacts_manager") as BookContactsManager
        }
    private val currentAccount get() = accountManager.currentAccount


    override suspend fun getCompanyContacts(
        showOnlyUsers: Boolean, callerExt: String?, forceRequest: Boolean
    ): Result<List<Contact.Extension>> {
        // With no account properties, the call fails with LogoutError before any book request is
        // made.
        val accountProperties = currentAccount.getAccountProperties()
            ?: return Result.Failure(Error.LogoutError)
        val contactsResult = bookContactsManager.getContacts(
            accountProperties = accountProperties,
            bookType = BookType.COMPANY,
            forceRequest = forceRequest,
        )
        // This snapshot of the extension state is used only for matching numbers; type lookup
        // reads the state again later.
        val extensionContacts = extensionManager.extensionsState.value.getExtensions()
        // Both branches share the same processing and filter. With showOnlyUsers set, only
        // USER-typed entries remain, and book contacts with no matching extension default to USER
        // in fillExtensionByType, so they pass.
        return when (contactsResult) {
            is Result.Failure -> Result.Failure(
                error = contactsResult.error,
                cachedData = prepareExtensionContacts(
                    contactsDomainModels = contactsResult.cachedData,
                    extensions = extensionContacts,
                    accountProperties = accountProperties,
                    callerExt = callerExt,
                ).filter { !showOnlyUsers || it.type == ExtensionType.USER }
            )

            is Result.Success -> Result.Success(
                data = prepareExtensionContacts(
                    contactsDomainModels = contactsResult.data,
                    extensions = extensionContacts,
                    accountProperties = accountProperties,
                    callerExt = callerExt,
                ).filter { !showOnlyUsers || it.type == ExtensionType.USER }
            )
        }
    }

    private suspend fun prepareExtensionContacts(
        contactsDomainModels: List<BookContactDomainModel>?,
        extensions: List<Contact.Extension>,
        accountProperties: AccountProperties,
        callerExt: String?,
    ): List<Contact.Extension> {
        val contacts = convertToExtensionContacts(
            contactDomainModels = contactsDomainModels,
            extensionMap = extensions.toNumberMap(),
        ).filter {
            // This removes the account's own extension and the given caller extension. A null
            // callerExt removes nothing beyond the account's own.
            it.extension != accountProperties.extension && it.extension != callerExt
        }.sortedBy { it.extension }
        return contacts.fillExtensionByType(currentAccount)
    }

    private fun convertToExtensionContacts(
        contactDomainModels: List<BookContactDomainModel>?,
        extensionMap: Map<String, Contact.Extension>
    ): List<Contact.Extension> {
        return when (contactDomainModels) {
            // A null list, such as a failure without cached data, gives an empty result.
            null -> listOf()
            else -> contactDomainModels.mapNotNull { domainModel ->
                val number = domainModel.numbers.getOrNull(0)
                if (number == null) {
                    return@mapNotNull null
                }
                // On a number match, the known extension object replaces the book entry, carrying
                // its own name and fields. Otherwise a new extension is made from the book name
                // and number.
                extensionMap[number] ?: Contact.Extension(
                    name = domainModel.name,
                    extension = number,
                )
            }
        }
    }

    private suspend fun List<Contact.Extension>.fillExtensionByType(
        accountModel: AccountModel?
    ): List<Contact.Extension> {
        // Without a current account, types are left as they are.
        if (accountModel == null) {
            return this
        }
        val contactsMap = extensionManager.extensionsState.value.getExtensions().toNumberMap()
        return this.map { extension ->
            val foundExtension = contactsMap[extension.extension]
            // An entry whose number is in the extension state takes that entry's type; any other
            // defaults to USER. For example, "555" missing from the map becomes USER.
            extension.copy(type = foundExtension?.type ?: ExtensionType.USER)
        }
    }
}
