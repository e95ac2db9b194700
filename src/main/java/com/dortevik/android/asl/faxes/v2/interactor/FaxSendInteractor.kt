/*
 * Supports composing and sending a fax: recipient search over contacts, attachment lookup, sender
 * defaults and the send itself. Every manager and the configuration flag are fetched from the
 * service registry on each access. Recipient search trims the filter and lists the extension,
 * shared and personal contacts with fax numbers, each group sorted. It puts a typed-in number at
 * the top when it is not already among them. Sending uses the account's full credentials and
 * returns LogoutError when there are none.
 */
package com.dortevik.android.asl.faxes.v2.interactor

import android.telephony.PhoneNumberUtils
import com.dortevik.android.asl.account.managers.AccountManager
import com.dortevik.android.asl.contacts.domain.GeneralContactsManager
import com.dortevik.android.asl.contacts.domain.hasNumber
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.faxes.v2.interactor.models.sending.AttachedFile
import com.dortevik.android.asl.faxes.v2.interactor.models.sending.Sender
import com.dortevik.android.asl.faxes.v2.managers.FaxManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.utils.ContactUtils
import java.io.File

class FaxSendInteractor {

    protected val accountManager: AccountManager
        get() {
            return ServiceManager.getInstance().getManager("account") as AccountManager
        }

    private val currentAccount: AccountModel?
        get() {
            return accountManager.currentAccount
        }

    private val faxesManager: FaxManager
        get() {
            return ServiceManager.getInstance().getManagerV2("fax_manager") as FaxManager
        }

    private val generalContactsManager: GeneralContactsManager
        get() = ServiceManager.getInstance().getManagerV2("general_contacts_manager") as GeneralContactsManager

    /**
     * Example: " 555-1234 " is trimmed to "555-1234". A blank filter returns an empty list before
     * any lookup, and the final order is extensions, then shared, then personal contacts, each
     * sorted by the contacts' natural ordering.
     */
    suspend fun getContacts(rawFilter: String): List<Contact> {
        val result: MutableList<Contact> = mutableListOf()
        val filter = rawFilter.trim()

        if (filter.isEmpty()) {
            return result
        }

        val contactsWithTypes = generalContactsManager.getAllContactsWithFaxNumbers(
            filter, isolatedExtensions, false
        )

        result.addAll(contactsWithTypes.extensions.sorted())
        result.addAll(contactsWithTypes.shared.sorted())
        result.addAll(contactsWithTypes.personal.sorted())

        val unknownContact = generateUnknownContact(filter, result)

        if (unknownContact != null) {
            // Index 0 puts the typed number ahead of every matched contact.
            result.add(0, unknownContact)
        }
        return result
    }

    // A filter that looks like a phone number not yet in the list becomes an unknown contact
    private fun generateUnknownContact(
        filter: String,
        contactsList: List<Contact>
    ): Contact? {
        // Example: "+1 (555) 123" has no letters, and PhoneNumberUtils.stripSeparators turns it
        // into "+1555123". That matches an optional plus followed by digits, so it becomes an
        // unknown contact unless a listed contact already has that number. A filter such as "bob"
        // yields null.
        return if (!filter.isEmpty()
            && !ContactUtils.matches("[a-zA-Z]", filter)
        ) {
            val number = PhoneNumberUtils.stripSeparators(filter)

            if (ContactUtils.matches("\\+?\\d+", number)
                && !isNumberPresentedAlready(number, contactsList)
            )
                return Contact.Unknown(number)
            else null
        } else null
    }

    /**
     * The check uses hasNumber on every contact already found, which keeps the same number from
     * appearing twice.
     */
    private fun isNumberPresentedAlready(number: String, contactsList: List<Contact>): Boolean {
        return contactsList.any { it.hasNumber(number) }
    }

    /**
     * Read from the configuration on every search, so a changed setting applies to the next call.
     */
    private val isolatedExtensions: Boolean get() {
        val configurationManager = ServiceManager.getInstance().getManager(
            "configuration"
        ) as IConfigurationManager
        return configurationManager.configuration.isIsolatedExtensionEnabled
    }

    suspend fun getFiles(files: List<String>): List<AttachedFile> {
        return faxesManager.retrieveAttachedFiles(files)
    }

    /**
     * Null values are saved as empty strings.
     */
    fun saveSenderDefaults(address: String?, company: String?, footNotes: String?) {
        faxesManager.saveSenderSettings(address.orEmpty(), company.orEmpty(), footNotes.orEmpty())
    }

    fun getFootNotes(): String {
        return faxesManager.getDefaultFootNotes()
    }

    /**
     * Returns null without calling the fax manager when no account is signed in.
     */
    suspend fun getSender(): Sender? {
        val account = currentAccount ?: return null
        return faxesManager.getSender(account)
    }

    suspend fun sendFax(
        sender: Sender,
        receiverName: String,
        receiverFax: String,
        coverPage: File?,
        files: List<AttachedFile>
    ): Result<Boolean> {
        // Unlike the other calls here, this one needs the full-credentials account; when it is
        // missing, the send is not attempted.
        val account = accountManager.currentAccountFullCredentials ?: return Result.Failure(
            Error.LogoutError)
        return faxesManager.sendFax(account, sender, receiverName, receiverFax, coverPage, files)
    }

    /**
     * sendFax does not call this itself, so the caller triggers it separately.
     */
    suspend fun sendSuccess() {
        faxesManager.faxSentSuccess()
    }
}
