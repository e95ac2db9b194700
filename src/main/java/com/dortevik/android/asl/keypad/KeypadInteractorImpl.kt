/*
 * Builds the keypad suggestion list by appending three groups in a fixed order: extension
 * contacts, then shared-book contacts, then personal contacts. Each group is filtered by the typed
 * string, sorted within itself, and wrapped in ContactWithPresence. Only extensions get a
 * looked-up presence status. Filtering splits a multi-number contact into one entry per kept
 * number, each a copy holding just that number. Managers are fetched from ServiceManager on each
 * property access rather than cached.
 */
package com.dortevik.android.asl.keypad

import android.telephony.PhoneNumberUtils

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.base.account.getAccountProperties
import com.dortevik.android.asl.bookcontacts.BookContactsAvailabilityChecker
import com.dortevik.android.asl.bookcontacts.models.BookType
import com.dortevik.android.asl.contacts.data.extension.ExtensionContactsRepository
import com.dortevik.android.asl.contacts.domain.bookcontacts.BookContactsManager
import com.dortevik.android.asl.contacts.domain.personal.PersonalContactsManager
import com.dortevik.android.asl.contacts.domain.personal.ProjectionOptions
import com.dortevik.android.asl.contacts.domain.shared.toSharedContacts
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.android.asl.managers.interfaces.UserPresenceManager
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.models.ContactIdentifier

import javax.inject.Inject

class KeypadInteractorImpl @Inject constructor(
    private val personalContactsManager: PersonalContactsManager,
    private val extensionContactsRepository: ExtensionContactsRepository
) : KeypadInteractor {

    /**
     * This is resolved on every access, like the manager properties below, so each call uses
     * whatever instance is registered at that moment.
     */
    private val serviceManager: ServiceManager
        get() = ServiceManager.getInstance()

    private val accountManager: IAccountManager
        get() = serviceManager.getManager("account") as IAccountManager

    private val currentAccount: AccountModel?
        get() = accountManager.currentAccount

    private val bookContactsManager: BookContactsManager
        get() = serviceManager.getManagerV2("book_contacts_manager") as BookContactsManager

    /**
     * Sorting happens only inside each group, so a personal match never sorts ahead of an
     * extension. Personal contacts are always queried, whatever the account or configuration.
     */
    override suspend fun getContacts(filter: String): List<ContactWithPresence> {
        val contacts = ArrayList<ContactWithPresence>()

        if (!isIsolatedExtensions()) {
            // Without a current account, the whole extension group is skipped.
            currentAccount?.let { accountModel ->
                contacts.addAll(
                    addPresenceStatus(
                        filterExtensionContacts(
                            filter,
                            extensionContactsRepository.getAllExtensions(accountModel)
                        )
                            .sortedBy { contact -> contact.extension }
                    )
                )
            }
        }

        if (BookContactsAvailabilityChecker.isAvailable()) {
            // currentAccount may be null here. The shared group is added only when the resolved
            // properties are non-null.
            val accountProperties = currentAccount.getAccountProperties()
            if (accountProperties != null) {
                // Shared-book entries are converted to Contact.Shared and later get the default
                // empty presence.
                val sharedContacts = bookContactsManager
                    .getContactsLocally(accountProperties, BookType.SHARED)
                    .toSharedContacts()
                contacts.addAll(
                    filterSharedContacts(filter, sharedContacts = sharedContacts)
                        .sortedBy { contact -> contact.sortKey }
                        .map { contact -> ContactWithPresence(contact) }
                )
            }
        }

        val personalContacts = personalContactsManager.getAll(ProjectionOptions())

        contacts.addAll(
            filterPersonalContacts(filter, personalContacts)
                .sortedBy { contact -> contact.sortKey }
                .map { contact -> ContactWithPresence(contact) }
        )

        return contacts
    }

    /**
     * It takes one statuses snapshot up front and looks up each contact by its extension, so every
     * entry reflects the same snapshot. The output keeps the input order.
     */
    private fun addPresenceStatus(contacts: List<Contact.Extension>): List<ContactWithPresence> {
        val contactsWithPresence = arrayListOf<ContactWithPresence>()

        val userPresenceManager =
            serviceManager.getManagerV2("mattermost_user_manager") as UserPresenceManager
        val statuses = userPresenceManager.getStatuses()

        contacts.forEach { contact ->
            contactsWithPresence.add(
                ContactWithPresence(
                    contact,
                    statuses.getStatusByPhone(contact.extension, true)
                )
            )
        }
        return contactsWithPresence
    }

    /**
     * A case-sensitive name match keeps every number as its own entry. Otherwise, a number is kept
     * only if its separator-stripped form contains the filter. A contact with no numbers yields
     * nothing, even when its name matches.
     */
    private fun filterPersonalContacts(filter: String,
                                       personalContacts: Map<ContactIdentifier, Contact.Personal>
    ): List<Contact.Personal> {

        val contacts = arrayListOf<Contact.Personal>()

        personalContacts.entries.forEach { entry ->

            val contact = entry.value

            if (contact.name.contains(filter)) {
                contact.numbers.forEach { number ->
                    contacts.add(contact.copy(numbers = listOf(number)))
                }
            }
            else {
                contact.numbers.forEach { number ->
                    if (PhoneNumberUtils.stripSeparators(number.number).contains(filter)) {
                        contacts.add(contact.copy(numbers = listOf(number)))
                    }
                }
            }
        }

        return contacts
    }

    /**
     * This is read on each getContacts call, so a configuration change applies from the next
     * query.
     */
    private fun isIsolatedExtensions(): Boolean {
        val configManager = serviceManager.getManager(
            "configuration") as IConfigurationManager

        return configManager.configuration.isIsolatedExtensionEnabled
    }

    /**
     * A match on the extension yields one entry with its numbers cleared. Otherwise, each number
     * whose stripped form contains the filter yields its own entry, so one extension can appear
     * several times.
     */
    private fun filterExtensionContacts(filter: String,
                                        extensionContacts: List<Contact.Extension>
    ): List<Contact.Extension> {

        val contacts = arrayListOf<Contact.Extension>()

        extensionContacts.forEach { contact ->
            if (contact.extension.contains(filter)) {
                contacts.add(contact.copy(numbers = emptyList()))
            }
            else {
                contact.numbers.forEach { number ->
                    if (PhoneNumberUtils.stripSeparators(number.number).contains(filter)) {
                        contacts.add(contact.copy(numbers = listOf(number)))
                    }
                }
            }
        }

        return contacts
    }

    /**
     * Unlike the personal filter, the name match here ignores case.
     */
    private fun filterSharedContacts(
        filter: String,
        sharedContacts: List<Contact.Shared>
    ): List<Contact.Shared> {

        val contacts = arrayListOf<Contact.Shared>()

        sharedContacts.forEach { sharedContact ->

            if (sharedContact.name.contains(filter, true)) {
                sharedContact.numbers.forEach { number ->
                    contacts.add(sharedContact.copy(numbers = listOf(number)))
                }
            }
            else {
                sharedContact.numbers.forEach { number ->
                    if (number.contains(filter)) {
                        contacts.add(sharedContact.copy(numbers = listOf(number)))
                    } else {
                        val strippedNumber = PhoneNumberUtils.stripSeparators(number)
                        if (strippedNumber.contains(filter)) {
                            contacts.add(sharedContact.copy(numbers = listOf(number)))
                        }
                    }
                }
            }
        }

        return contacts
    }
}
