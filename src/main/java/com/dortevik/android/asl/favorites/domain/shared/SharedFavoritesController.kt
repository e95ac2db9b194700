/*
 * Keeps an in-memory list of shared-contact favorites in step with the stored favorites for the
 * current account. init stores the account and starts collecting shared contact states on an IO
 * scope. Each ready state loads the stored favorites, matches them to the live shared contacts,
 * deletes stored entries with no match and emits the matched contacts. add and remove write to the
 * repository and then update the same flow. All three paths run under one mutex, and each returns
 * without effect until init has set an account.
 */
package com.dortevik.android.asl.favorites.domain.shared

import com.dortevik.android.asl.contacts.domain.shared.SharedContactsManager
import com.dortevik.android.asl.contacts.domain.shared.SharedContactsState
import com.dortevik.android.asl.favorites.domain.notInFavorites
import com.dortevik.android.asl.favorites.domain.shared.models.SharedFavoriteResult
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.Contact.Shared
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class SharedFavoritesController(private val sharedFavoritesRepository: SharedFavoritesRepository) {
    /**
     * Written by init and read from IO coroutines and caller threads, hence volatile.
     */
    @Volatile
    private var currentAccount: AccountModel? = null
    val sharedFavoritesFlow = MutableStateFlow<List<Shared>>(listOf())
    private val coroutineScope = CoroutineScope(Dispatchers.IO)
    /**
     * Serializes reconciliation with add and remove, since each emits a list built from the flow's
     * current value and would otherwise drop the other's change.
     */
    private val favoritesMutex = Mutex()

    /**
     * Looked up from ServiceManager on every access rather than cached.
     */
    private val sharedContactsManager: SharedContactsManager
        get() = ServiceManager.getInstance()
            .getManagerV2("shared_contacts_manager") as SharedContactsManager

    fun init(account: AccountModel) {
        this.currentAccount = account
        subscribeOnSharedContacts()
    }

    private fun subscribeOnSharedContacts() {
        coroutineScope.launch {
            sharedContactsManager.sharedContactsState
                .collect { favoritesMutex.withLock { checkSharedFavorite(it) } }
        }
    }

    private suspend fun getSharedFavorites(sharedData: List<Shared>): SharedFavoriteResult {
        val account = this.currentAccount ?: return SharedFavoriteResult(listOf(), listOf())
        val sharedFavorites =
            sharedFavoritesRepository.getAll(account.login, account.extension)
        val result = sharedFavorites.associateWithContacts(sharedData)
        return result
    }

    internal suspend fun checkSharedFavorite(data: SharedContactsState) {
        val account = this.currentAccount ?: return
        // Non-ready states are ignored, leaving the last emitted list in place.
        if (data is SharedContactsState.SharedContactsReady) {
            val sharedData = data.sharedContacts
            val result = getSharedFavorites(sharedData)
            sharedFavoritesRepository.remove(
                result.invalidFavorites,
                account.login, account.extension
            )
            sharedFavoritesFlow.emit(result.validFavorites)
        }
    }

    suspend fun add(shared: List<Shared>) {
        favoritesMutex.withLock {
            val account = this.currentAccount ?: return
            val notInFavorites = shared.notInFavorites(sharedFavoritesFlow.value)
            // When nothing is new there is no repository write and no emission.
            if (notInFavorites.isEmpty()) {
                return
            }
            val domains = shared.toFavoriteDomainModel()
            sharedFavoritesRepository.update(domains, account.login, account.extension)
            sharedFavoritesFlow.emit(sharedFavoritesFlow.value + notInFavorites)
        }
    }

    suspend fun remove(shared: List<Shared>) {
        favoritesMutex.withLock {
            val account = this.currentAccount ?: return
            val domains = shared.toFavoriteDomainModel()
            sharedFavoritesRepository.remove(domains, account.login, account.extension)
            sharedFavoritesFlow.emit(sharedFavoritesFlow.value.minus(shared))
        }
    }
}
