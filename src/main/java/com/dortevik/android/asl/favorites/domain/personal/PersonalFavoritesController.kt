/*
 * Keeps the current account's personal-contact favorites in a repository and publishes them
 * through personalFavoritesFlow. init stores the account and starts a collector on the personal
 * contacts manager's state on the IO dispatcher. Each loaded state re-checks the stored favorites
 * against the contacts, re-resolving changed identifiers and rewriting the repository. add and
 * remove change the repository and the flow together. All three paths hold favoritesMutex, so a
 * repository write and its flow update are not interleaved with another path.
 */
package com.dortevik.android.asl.favorites.domain.personal

import com.dortevik.android.asl.contacts.domain.personal.PersonalContactsManager
import com.dortevik.android.asl.contacts.domain.personal.PersonalContactsState
import com.dortevik.android.asl.favorites.domain.notInFavorites
import com.dortevik.android.asl.favorites.domain.personal.models.PersonalFavoriteDomainModel
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.Contact
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class PersonalFavoritesController(
    private val personalFavoritesRepository: PersonalFavoritesRepository,
) {

    /**
     * Volatile so the account set by init is visible to the IO coroutines; each operation copies
     * it to a local once.
     */
    @Volatile
    private var currentAccount: AccountModel? = null

    private val coroutineScope = CoroutineScope(Dispatchers.IO)

    private val favoritesMutex = Mutex()

    val personalFavoritesFlow = MutableStateFlow<List<Contact.Personal>>(emptyList())

    /**
     * Must run before add or remove, which return without effect while no account is set.
     */
    fun init(account: AccountModel) {
        currentAccount = account
        subscribeOnPersonalContacts()
    }

    /**
     * Looked up from the service locator on each access; the cast throws if another type is
     * registered under that name.
     */
    private val personalContactsManager: PersonalContactsManager
        get() = ServiceManager.getInstance().getManagerV2("personal_contacts_manager") as PersonalContactsManager

    private fun subscribeOnPersonalContacts() {
        coroutineScope.launch {
            personalContactsManager.personalContactsState
                .collect(object : FlowCollector<PersonalContactsState> {
                    override suspend fun emit(personalContactsState: PersonalContactsState) {
                        // Holding the mutex keeps a validation pass from overwriting an add or
                        // remove emission made at the same time.
                        favoritesMutex.withLock { checkPersonalFavorite(personalContactsState) }
                    }
                })
        }
    }

    suspend fun add(personal: List<Contact.Personal>) {
        favoritesMutex.withLock {
            val currentAccount = currentAccount ?: return
            // Example: favorites [A, B] and argument [B, C] give new [C], so the flow becomes [A,
            // B, C].
            val new = personal.notInFavorites(personalFavoritesFlow.value)
            if (new.isEmpty()) return
            personalFavoritesRepository.update(
                models = personal.toFavoriteDomainModel(),
                account = currentAccount.login,
                extension = currentAccount.extension
            )
            val favorites = personalFavoritesFlow.value + new
            personalFavoritesFlow.emit(favorites)
        }
    }

    //Remove not existing (or changed) favorites
    private suspend fun checkPersonalFavorite(personalContactsState: PersonalContactsState) {
        val currentAccount = currentAccount ?: return
        // No validation runs until the contacts have been loaded.
        if (personalContactsState is PersonalContactsState.NotInitialised) return
        val notExistingItems = mutableListOf<PersonalFavoriteDomainModel>()
        val checkedFavorites = mutableListOf<Contact.Personal>()
        val login = currentAccount.login
        val ext = currentAccount.extension
        val personalFavoriteItems = personalFavoritesRepository.getAll(login, ext)
        personalFavoriteItems.forEach { favoriteItem ->
            val contact = personalContactsManager.getById(favoriteItem.contactId, favoriteItem.lookupKey)
            if (contact != null) {
                checkedFavorites.add(contact)
                return@forEach
            }
            // Otherwise the manager gives a current identifier; null means the contact is gone and
            // its entry is dropped.
            val update = personalContactsManager.checkContactIdentifier(favoriteItem.contactId, favoriteItem.lookupKey)
            if (update == null) {
                notExistingItems.add(favoriteItem)
                return@forEach
            }
            // A re-resolved contact is kept, and its old record is queued for removal so the
            // rewrite stores the new identifier.
            val updateContact = personalContactsManager.getById(update.contactId, update.lookUpKey)
            if (updateContact != null) {
                checkedFavorites.add(updateContact)
                //delete item first, and then add new
                notExistingItems.add(favoriteItem)
            }
        }
        // The repository is rewritten only when an entry was dropped or re-resolved: the old
        // records are removed first, then the whole checked list is stored.
        if (notExistingItems.isNotEmpty()) {
            personalFavoritesRepository.remove(notExistingItems, login, ext)
            personalFavoritesRepository.update(checkedFavorites.toFavoriteDomainModel(), login, ext)
        }
        // Emitted on every pass, so the flow follows contact changes even when the repository is
        // untouched.
        personalFavoritesFlow.emit(checkedFavorites)
    }

    suspend fun remove(contacts: List<Contact.Personal>) {
        favoritesMutex.withLock {
            val currentAccount = currentAccount ?: return
            val removeContacts = contacts.toFavoriteDomainModel()
            personalFavoritesRepository.remove(removeContacts, currentAccount.login, currentAccount.extension)
            // List minus list drops each element equal to any given contact, so removal depends on
            // Contact.Personal equality.
            val currentFavorites = personalFavoritesFlow.value - contacts
            personalFavoritesFlow.emit(currentFavorites)
        }
    }

}
