/*
 * Resolves the current version of a contact for a details screen and offers favorite, extension
 * and chat channel helpers around it. updateContactInfo branches on the contact subtype. Remote
 * and unknown contacts are looked up by number through the call-log details finder. Extension,
 * shared and personal contacts are first reloaded from their own source, then checked against the
 * main number, and looked up by number when the reload is null or does not match. Every manager
 * except personal contacts is fetched from the ServiceManager singleton on each property access,
 * not cached, and blocking calls are moved to Dispatchers.IO.
 */
package com.dortevik.android.asl.contactdetails

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.chat.models.ChannelCreatedResultDomainModel
import com.dortevik.android.asl.chat.repository.IChatManager
import com.dortevik.android.asl.contacts.domain.extension.ExtensionManager
import com.dortevik.android.asl.contacts.domain.personal.PersonalContactsManager
import com.dortevik.android.asl.contacts.domain.personal.ProjectionOptions
import com.dortevik.android.asl.contacts.domain.shared.SharedContactsManager
import com.dortevik.android.asl.contacts.domain.shared.getContacts
import com.dortevik.android.asl.contacts.factory.ContactsFinderFactory
import com.dortevik.android.asl.contacts.factory.FinderType
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.favorites.domain.FavoritesManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.models.webapi.ExtensionsModel
import com.dortevik.android.asl.utils.ContactUtils

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ContactDetailsInteractor @Inject constructor(
    val personalContactsManager: PersonalContactsManager
) {
    /**
     * Each access calls ServiceManager.getInstance(). The manager getters below cast its lookups,
     * so a manager registered under one of these keys with a different type throws
     * ClassCastException on use.
     */
    private val serviceManager: ServiceManager
        get() = ServiceManager.getInstance()

    private val sharedContactsManager: SharedContactsManager
        get() = serviceManager.getManagerV2("shared_contacts_manager") as SharedContactsManager

    private val extensionManager: ExtensionManager
        get() = serviceManager.getManager("extension_manager") as ExtensionManager

    private val favoritesManager: FavoritesManager
        get() = serviceManager.getManagerV2("favorites_manager") as FavoritesManager

    private val accountManager: IAccountManager
        get() = serviceManager.getManager("account") as IAccountManager

    private val chatManager: IChatManager
        get() = serviceManager.getManagerV2("mattermost_chat") as IChatManager

    /**
     * A non-null mainNumber or remoteName takes priority over the values stored in the contact.
     * The value of the when expression is the returned Contact.
     */
    suspend fun updateContactInfo(
        contact: Contact,
        mainNumber: String?,
        remoteName: String?
    ) = withContext(Dispatchers.IO) {
        when (contact) {
            is Contact.Anonymous -> {
                contact
            }
            is Contact.Remote -> {
                //Remote contact can contain not only one number and with a name from another person
                // for saved contact we should find it by number and not object itself
                getByNumber(mainNumber ?: contact.number, remoteName ?: contact.name)
            }
            is Contact.Unknown -> {
                // Unlike the Remote branch, a null remoteName is passed on as is rather than
                // replaced by a stored name.
                getByNumber(mainNumber ?: contact.number, remoteName)
            }
            is Contact.Extension -> {
                val extensionContact = getExtensionContact(contact)
                validateContactOrFindByNumber(extensionContact, contact, mainNumber, remoteName)
            }
            is Contact.Shared -> {
                val sharedContact = getSharedContact(contact)
                validateContactOrFindByNumber(sharedContact, contact, mainNumber, remoteName)
            }
            is Contact.Personal -> {
                // If the personal contact is gone, null flows into the validation step. With
                // mainNumber "123" a number search runs; with mainNumber null the original contact
                // is returned unchanged.
                val personalContact = getPersonalContactById(contact.contactId, contact.lookUpKey)
                validateContactOrFindByNumber(personalContact, contact, mainNumber, remoteName)
            }
        }
    }

    internal suspend fun getPersonalContactById(contactId: Long, lookUpKey: String): Contact.Personal? {
        return personalContactsManager.getById(contactId, lookUpKey, ProjectionOptions(withLabels = true))
    }

    internal fun getExtensionContact(contact: Contact.Extension): Contact.Extension? {
        return extensionManager.getExtensionContact(contact)
    }

    internal fun getSharedContact(contact: Contact.Shared): Contact.Shared? {
        // A shared contact counts as present only if the current state holds an equal contact. The
        // passed instance is returned, not the one held in the state.
        return if (sharedContactsManager.sharedContactsState.value.getContacts().contains(contact)) contact else null
    }

    internal suspend fun getByNumber(number: String, remoteName: String?): Contact {
        return ContactsFinderFactory.create(FinderType.CALL_LOGS_DETAILS).find(number, remoteName)
    }

    suspend fun toggleFavoriteStateFor(contact: Contact) = withContext(Dispatchers.IO) {
        favoritesManager.toggleFavoriteStateFor(contact)
    }

    fun isFavorite(contact: Contact): Boolean {
        return favoritesManager.isFavorite(contact)
    }

    fun isCompanyNumber(number: String): Boolean = extensionManager.isCompanyNumber(number)

    /**
     * Without a current account this returns null before any switch to the IO dispatcher.
     */
    suspend fun findExtension(extensionNumber: String): ExtensionsModel.Extension? {
        val account = accountManager.currentAccount ?: return null
        return withContext(Dispatchers.IO) {
            val extensions = extensionManager.getExtensionsLocal(true, false, "", account)
            // Only an exact string match on the extension number is accepted here, not
            // ContactUtils.compareNumbers.
            return@withContext extensions.firstOrNull { it.number == extensionNumber }
        }
    }

    /**
     * Lets callers choose between opening an existing channel and creating one with the returned
     * chat user id.
     */
    sealed class ChannelResult {
        class ChatChannelExist(val channelId: String) : ChannelResult()
        class NoChatChannel(val chatUserId: String?) : ChannelResult()
    }

    /**
     * An existing channel id takes precedence. Otherwise the chat user id is looked up, and it may
     * be null when no chat user matches.
     */
    fun findChannelIdBy(userId: String): ChannelResult {
        return chatManager.findChannelId(userId)?.let {
            ChannelResult.ChatChannelExist(it)
        } ?: ChannelResult.NoChatChannel(chatManager.findChatUserId(userId))
    }

    suspend fun createNewChannel(title: String, chatUserId: String): Result<ChannelCreatedResultDomainModel> = withContext(Dispatchers.IO) {
        chatManager.createNewChannel(title, listOf(chatUserId))
    }

    internal suspend fun validateContactOrFindByNumber(
        contact: Contact?,
        initContact: Contact,
        mainNumber: String?,
        remoteName: String?
    ): Contact {
        // A reloaded contact is kept only if it is non-null and still carries the requested
        // number. In every other case the lookup falls back to the number search.
        return if (contact != null && isApplicableContact(contact, mainNumber)) contact else tryToFindContactByNumber(mainNumber, remoteName, initContact)
    }

    private fun isApplicableContact(contact: Contact, mainNumber: String?): Boolean {
        // With no main number to check, any reloaded contact is accepted.
        if (mainNumber == null) return true
        return when (contact) {
            is Contact.Personal -> {
                contact.numbers.any { ContactUtils.compareNumbers(it.number, mainNumber) }
            }
            is Contact.Extension -> {
                // An extension matches either on its exact extension string or on any of its
                // numbers. For example, mainNumber "204" matches extension "204" even when none of
                // its numbers compare equal.
                contact.extension == mainNumber || contact.numbers.any { ContactUtils.compareNumbers(it.number, mainNumber) }
            }
            is Contact.Shared -> {
                contact.numbers.any { ContactUtils.compareNumbers(it, mainNumber) }
            }
            is Contact.Remote -> {
                ContactUtils.compareNumbers(contact.number, mainNumber)
            }
            is Contact.Unknown -> {
                ContactUtils.compareNumbers(contact.number, mainNumber)
            }
            is Contact.Anonymous -> {
                // Anonymous contacts have no number to compare, so they are always accepted.
                true
            }
        }
    }

    private suspend fun tryToFindContactByNumber(
        mainNumber: String?,
        remoteName: String?,
        initContact: Contact
    ): Contact {
        // With no number to search by, the contact the caller started with is returned.
        return if (mainNumber != null) {
            getByNumber(mainNumber, remoteName)
        } else {
            initContact
        }
    }
}
