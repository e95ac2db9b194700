/*
 * Builds one snapshot of contact suggestions for starting a new conversation by reading the
 * current value of four managers' state holders, each looked up from ServiceManager by a string
 * key and cast to its type. Nothing is observed or cached, so each call sees whatever those states
 * hold at that moment. Shared contacts are read only when BookContactsAvailabilityChecker reports
 * them available; otherwise that group is empty.
 */
package com.dortevik.android.asl.messaging.conversation

import com.dortevik.android.asl.bookcontacts.BookContactsAvailabilityChecker
import com.dortevik.android.asl.contacts.domain.extension.getExtensions
import com.dortevik.android.asl.contacts.domain.extension.ExtensionManager
import com.dortevik.android.asl.contacts.domain.personal.PersonalContactsManager
import com.dortevik.android.asl.contacts.domain.personal.getContacts as getPersonalContacts
import com.dortevik.android.asl.contacts.domain.shared.SharedContactsManager
import com.dortevik.android.asl.contacts.domain.shared.getContacts as getSharedContacts
import com.dortevik.android.asl.favorites.domain.FavoritesManager
import com.dortevik.android.asl.managers.ServiceManager

internal class NewConversationInteractor {
    private fun getPersonalContactsManager(): PersonalContactsManager {
        return ServiceManager.getInstance().getManagerV2("personal_contacts_manager") as PersonalContactsManager
    }

    private fun getFavoritesManager(): FavoritesManager {
        return ServiceManager.getInstance().getManagerV2("favorites_manager") as FavoritesManager
    }

    /**
     * Unlike the other three lookups this one goes through getManager, not getManagerV2; as with
     * them, the cast throws if the object registered under the key has another type.
     */
    private fun getExtensionManager(): ExtensionManager {
        return ServiceManager.getInstance().getManager("extension_manager") as ExtensionManager
    }

    private fun getSharedContactsManager(): SharedContactsManager {
        return ServiceManager.getInstance().getManagerV2("shared_contacts_manager") as SharedContactsManager
    }

    /**
     * Each group is sorted on its own by the natural ordering of its elements, and groups are
     * never merged or deduplicated, so a contact that is both a favorite and a personal contact
     * appears in both lists.
     */
    fun getSuggestionList(): SuggestionResult {
        val favorites = getFavoritesManager().allFavoritesFlow.value.sorted()
        val extensions = getExtensionManager().extensionsState.value.getExtensions().sorted()
        val contacts = getPersonalContactsManager().personalContactsState.value.getPersonalContacts().sorted()
        // When shared contacts are unavailable, the shared contacts manager is not even fetched
        // from ServiceManager.
        val sharedContacts = if (BookContactsAvailabilityChecker.isAvailable()) {
            getSharedContactsManager().sharedContactsState.value.getSharedContacts().sorted()
        } else {
            emptyList()
        }
        return SuggestionResult(favorites, extensions, contacts, sharedContacts)
    }
}
