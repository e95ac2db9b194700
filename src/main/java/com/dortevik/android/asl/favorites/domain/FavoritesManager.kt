package com.dortevik.android.asl.favorites.domain

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.favorites.domain.extension.ExtensionFavoritesController
import com.dortevik.android.asl.favorites.domain.personal.PersonalFavoritesController
import com.dortevik.android.asl.favorites.domain.shared.SharedFavoritesController
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IManager
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.utils.ASLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * The favorites of the signed-in account across extension, personal and shared contacts. Each
 * kind is kept by its own controller; this manager routes contacts to them and merges their lists.
 */
class FavoritesManager(
    private val extensionFavoritesController: ExtensionFavoritesController,
    private val personalFavoritesController: PersonalFavoritesController,
    private val sharedFavoritesController: SharedFavoritesController
) : IManager {

    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val _allFavoritesFlow = MutableStateFlow<List<Contact>>(emptyList())

    /**
     * Personal favorites first, then extensions, then shared ones.
     */
    val allFavoritesFlow: StateFlow<List<Contact>>
        @JvmName("allFavoritesStateFlow")
        get() = _allFavoritesFlow

    fun getAllFavoritesFlow(): StateFlow<List<Contact>> = _allFavoritesFlow

    @Volatile
    private var initializedFor: String? = null

    init {
        coroutineScope.launch {
            combine(
                personalFavoritesController.personalFavoritesFlow,
                extensionFavoritesController.extensionFavoritesFlow,
                sharedFavoritesController.sharedFavoritesFlow
            ) { personal, extensions, shared ->
                personal + extensions + shared
            }.collect { _allFavoritesFlow.value = it }
        }
        try {
            val accountManager = ServiceManager.getInstance().getManager("account") as IAccountManager
            accountManager.currentAccount?.let { init(it) }
        } catch (e: Exception) {
            ASLog.e("FavoritesManager: no account to load favorites for", e)
        }
    }

    /**
     * Binds the controllers to the account; a second call for the same account does nothing.
     */
    @Synchronized
    fun init(account: AccountModel) {
        val key = "${account.login}:${account.extension}"
        if (initializedFor == key) return
        initializedFor = key
        extensionFavoritesController.init(account)
        personalFavoritesController.init(account)
        sharedFavoritesController.init(account)
    }

    fun isFavorite(contact: Contact): Boolean = when (contact) {
        is Contact.Extension -> extensionFavoritesController.extensionFavoritesFlow.value
            .any { it.extension == contact.extension }
        is Contact.Personal -> personalFavoritesController.personalFavoritesFlow.value
            .any { it.lookUpKey == contact.lookUpKey || it.contactId == contact.contactId }
        is Contact.Shared -> sharedFavoritesController.sharedFavoritesFlow.value
            .any { it.name == contact.name && it.numbers.toSet() == contact.numbers.toSet() }
        else -> false
    }

    /**
     * Adds the contact to its favorites, or removes it when it is one already. Returns the new
     * state: true when the contact is now a favorite.
     */
    suspend fun toggleFavoriteStateFor(contact: Contact): Boolean {
        return if (isFavorite(contact)) {
            removeFromFavorites(listOf(contact))
            false
        } else {
            addToFavorites(listOf(contact))
            true
        }
    }

    /**
     * Only extension, personal and shared contacts can be favorites; others are ignored.
     */
    suspend fun addToFavorites(contacts: Collection<Contact>) {
        contacts.filterIsInstance<Contact.Extension>().takeIf { it.isNotEmpty() }
            ?.let { extensionFavoritesController.add(it) }
        contacts.filterIsInstance<Contact.Personal>().takeIf { it.isNotEmpty() }
            ?.let { personalFavoritesController.add(it) }
        contacts.filterIsInstance<Contact.Shared>().takeIf { it.isNotEmpty() }
            ?.let { sharedFavoritesController.add(it) }
    }

    /**
     * Removes the favorites matching the given contacts, also when a contact is a copy with fewer
     * numbers than the stored favorite.
     */
    suspend fun removeFromFavorites(contacts: Collection<Contact>) {
        val extensions = contacts.filterIsInstance<Contact.Extension>().map { contact ->
            extensionFavoritesController.extensionFavoritesFlow.value.firstOrNull { it.extension == contact.extension } ?: contact
        }
        val personal = contacts.filterIsInstance<Contact.Personal>().map { contact ->
            personalFavoritesController.personalFavoritesFlow.value
                .firstOrNull { it.lookUpKey == contact.lookUpKey || it.contactId == contact.contactId } ?: contact
        }
        val shared = contacts.filterIsInstance<Contact.Shared>().map { contact ->
            sharedFavoritesController.sharedFavoritesFlow.value
                .firstOrNull { it.name == contact.name && it.numbers.toSet().containsAll(contact.numbers.toSet()) } ?: contact
        }
        if (extensions.isNotEmpty()) extensionFavoritesController.remove(extensions)
        if (personal.isNotEmpty()) personalFavoritesController.remove(personal)
        if (shared.isNotEmpty()) sharedFavoritesController.remove(shared)
    }

    override fun onCleared() {
        coroutineScope.cancel()
    }
}
