package com.dortevik.android.asl.contacts.domain

import com.dortevik.android.asl.contacts.domain.extension.ExtensionNumber
import com.dortevik.android.asl.contacts.finders.extension.ExtensionContactFinder
import com.dortevik.android.asl.contacts.finders.extension.SipUsernameExtensionFinder
import com.dortevik.android.asl.contacts.finders.personal.PersonalContactsFinder
import com.dortevik.android.asl.contacts.finders.shared.SharedContactsFinder
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.utils.ContactUtils

internal class FindContactUseCase {

    suspend fun find(
        number: String?,
        remoteName: String?,
        personalContactFinder: PersonalContactsFinder?,
        extensionContactFinder: ExtensionContactFinder?,
        sipUsernameExtensionFinder: SipUsernameExtensionFinder?,
        sharedContactFinder: SharedContactsFinder?
    ): Contact {
        // A null or empty number ends here, so every later step gets a non-empty number.
        if (ContactUtils.isAnonymousNumber(number) || number.isNullOrEmpty()) {
            return Contact.Anonymous
        }

        // Lookup order is personal, shared, extension, then remote or unknown; the first non-null
        // result wins.
        getPersonalContact(
            number,
            personalContactFinder, sipUsernameExtensionFinder,
            extensionContactFinder
        )?.apply {
            return this
        }

        getSharedContact(
            number,
            sharedContactFinder
        )?.apply {
            return this
        }

        getExtensionContact(
            number,
            sipUsernameExtensionFinder,
            extensionContactFinder
        )?.apply {
            // With isolated extensions an extension contact is never returned as-is; it is reduced
            // to a Remote or Unknown contact so extension details stay hidden.
            if (isIsolatedExtensions()) {
                return getHiddenExtensionContact(this, number, remoteName)
            }
            return this
        }

        return getRemoteOrUnknownContact(number, remoteName)
    }

    private fun getRemoteOrUnknownContact(number: String, remoteName: String?): Contact {
        // A remote name that only repeats the number counts as no name. Example: number
        // "+15551234" with remote name "15551234" gives Unknown.
        val isEmpty = remoteName == null || remoteName.isBlank() || compareNumberAndRemoteName(
            number,
            remoteName
        )
        if (isEmpty) {
            return Contact.Unknown(number)
        }

        // remoteName is non-null here because the null case returned Unknown above.
        return Contact.Remote(number, remoteName!!)
    }


    /**
     * Checks whether the remote name is just the number itself
     */
    private fun compareNumberAndRemoteName(number: String, remoteName: String?): Boolean {
        return ContactUtils.compareNumbers(remoteName, number) || compareRawNumbers(number, remoteName)
    }

    /**
     * Checks whether the remote name equals the number without its leading "+"
     */
    private fun compareRawNumbers(number: String, remoteName: String?): Boolean {
        return number.startsWith("+") && number.substring(1) == remoteName
    }


    private suspend fun getDirectNumbers(
        number: String,
        extensionFinder: ExtensionContactFinder?
    ) = extensionFinder
        ?.find(number)
        ?.numbers
        ?.filterIsInstance<ExtensionNumber.DirectNumber>()


    /**
     * Find extension contact
     *
     * @param number - number that should be converted to extension
     * @param sipUsernameExtensionFinder - finder by SIP username, tried first
     * @param extensionFinder - extension contact finder
     * @return An extension contact or null, if it is not found.
     */
    private suspend fun getExtensionContact(
        number: String,
        sipUsernameExtensionFinder: SipUsernameExtensionFinder?,
        extensionFinder: ExtensionContactFinder?
    ): Contact.Extension? {
        // The extension finder is queried only when the SIP username finder is absent or finds
        // nothing.
        return sipUsernameExtensionFinder?.find(number)
            ?: extensionFinder?.find(number)
    }

    /**
     * Get contact in case of hidden extensions
     */
    private fun getHiddenExtensionContact(
        extensionContact: Contact.Extension,
        number: String,
        remoteName: String?
    ): Contact {
        // A number other than the extension itself (for example a direct number) is what the
        // caller used, so that number is shown.
        val isNumberUsedForCall = number != extensionContact.extension
        if (isNumberUsedForCall) {
            return getRemoteOrUnknownContact(number, remoteName)
        }

        val directNumbers = extensionContact.numbers.filterIsInstance<ExtensionNumber.DirectNumber>()
        val isDirectNumbersEmpty = directNumbers.isEmpty()
        return if (isDirectNumbersEmpty) {
            getRemoteOrUnknownContact(number, remoteName)
        } else {
            // Dialled by bare extension: the first direct number stands in for it, so the
            // extension is not exposed.
            getRemoteOrUnknownContact(directNumbers.first().number, remoteName)
        }
    }

    /**
     * Find personal contact via search by number
     *
     * @param number - number to search for; replaced by the extension if it maps to a SIP username
     * @return Personal contact found by a direct number (for isolated extensions) or by number, otherwise null
     */
    private suspend fun getPersonalContact(
        number: String,
        personalContactFinder: PersonalContactsFinder?,
        sipUsernameExtensionFinder: SipUsernameExtensionFinder?,
        extensionFinder: ExtensionContactFinder?
    ): Contact.Personal? {
        if (isIsolatedExtensions()) {
            // Direct numbers are tried in list order before the number itself; the first personal
            // match wins.
            getDirectNumbers(number, extensionFinder)?.forEach { directNumber ->
                val result = personalContactFinder?.find(directNumber.number)
                if (result != null) {
                    return result
                }
            }
        }

        // A SIP username is looked up by its extension, since personal contacts are matched
        // against that.
        val lookupNumber =
            sipUsernameExtensionFinder?.find(number)?.extension ?: number
        return personalContactFinder?.find(lookupNumber)
    }

    /**
     * Find shared contact via search by number
     *
     * @param number - number to search for
     * @return Shared contact or null, if it is not found
     */
    private suspend fun getSharedContact(
        number: String,
        sharedContactFinder: SharedContactsFinder?
    ): Contact.Shared? {
        return sharedContactFinder?.find(number)
    }


    private fun isIsolatedExtensions(): Boolean {
        return (ServiceManager.getInstance()
            .getManager("configuration") as IConfigurationManager)
            .configuration
            .isIsolatedExtensionEnabled();
    }
}
