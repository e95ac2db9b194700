/*
 * Keeps the favorite extension contacts of one account in a state flow and keeps that list in step
 * with both stored favorites and the current extension contacts. `init` records the account and
 * starts a collector on the IO dispatcher. For each ready contacts state, the collector loads
 * stored favorites, deletes those with no matching contact and emits the matched contacts. `add`
 * and `remove` write through the repository first, then emit a new list. All these steps run under
 * one mutex, and until `init` runs they return without doing anything.
 */
package com.dortevik.android.asl.favorites.domain.extension

import com.dortevik.android.asl.contacts.domain.extension.ExtensionContactsState
import com.dortevik.android.asl.contacts.domain.extension.ExtensionManager
import com.dortevik.android.asl.favorites.domain.notInFavorites
import com.dortevik.android.asl.favorites.domain.extension.models.ExtensionFavoriteResult
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.Contact
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ExtensionFavoritesController(
	private val extensionFavoritesRepository: ExtensionFavoritesRepository,
) {

	private val coroutineScope = CoroutineScope(Dispatchers.IO)
	/**
	 * Marked volatile because `init` sets it on the caller's thread while coroutines read it on IO
	 * threads; while it is null, every operation returns early.
	 */
	@Volatile private var currentAccount: AccountModel? = null

	/**
	 * The manager is looked up again on each access, and the cast throws if the registered manager
	 * has another type.
	 */
	private val extensionManager: ExtensionManager
		get() = ServiceManager.getInstance().getManager("extension_manager") as ExtensionManager

	/**
	 * Each emit below replaces the whole list; the list in place is never changed.
	 */
	val extensionFavoritesFlow = MutableStateFlow<List<Contact.Extension>>(emptyList())

	/**
	 * One lock covers reconciliation, `add` and `remove`, so each read of `value`, change and emit
	 * finishes before the next one reads.
	 */
	private val favoritesMutex = Mutex()

	fun init(account: AccountModel) {
		currentAccount = account
		subscribeOnExtensionContacts()
	}

	private fun subscribeOnExtensionContacts() {
		// The collector runs for as long as the scope lives and handles each contacts state while
		// holding the lock.
		coroutineScope.launch {
			extensionManager.extensionsState
				.collect { state -> favoritesMutex.withLock { checkExtensionFavorite(state) } }
		}
	}

	private suspend fun getExtensionFavorites(
		extensionContacts: List<Contact.Extension>
	): ExtensionFavoriteResult {
		val account = currentAccount ?: return ExtensionFavoriteResult(emptyList(), emptyList())
		val storedFavorites = extensionFavoritesRepository.getAll(account.login, account.extension)

		return storedFavorites.associateWithContacts(extensionContacts)
	}

	private suspend fun checkExtensionFavorite(extensionContactsState: ExtensionContactsState) {
		val account = currentAccount ?: return
		// Any state other than ready is ignored, so the flow keeps its last list.
		if (extensionContactsState !is ExtensionContactsState.ExtensionsReady) return

		val extensionContacts = extensionContactsState.extensions
		val favoriteResult = getExtensionFavorites(extensionContacts)

		// Stale entries are deleted from storage before the matched list is emitted.
		extensionFavoritesRepository.remove(favoriteResult.invalidFavorites, account.login, account.extension)
		extensionFavoritesFlow.emit(favoriteResult.validFavorites)
	}

	suspend fun add(extensions: List<Contact.Extension>) {
		favoritesMutex.withLock {
			val account = currentAccount ?: return

			val notInFavorites = notInFavorites(extensions, extensionFavoritesFlow.value)
			// If `notInFavorites` finds nothing new, nothing is stored or emitted.
			if (notInFavorites.isEmpty()) return

			val toAdd = extensions.toFavoriteDomainModel()
			extensionFavoritesRepository.update(toAdd, account.login, account.extension)
			extensionFavoritesFlow.emit(extensionFavoritesFlow.value + notInFavorites)
		}
	}

	suspend fun remove(extensions: List<Contact.Extension>) {
		favoritesMutex.withLock {
			val account = currentAccount ?: return

			val toRemove = extensions.toFavoriteDomainModel()
			extensionFavoritesRepository.remove(toRemove, account.login, account.extension)
			// List minus drops every element equal to one of the given extensions.
			extensionFavoritesFlow.emit(extensionFavoritesFlow.value - extensions)
		}
	}

}
