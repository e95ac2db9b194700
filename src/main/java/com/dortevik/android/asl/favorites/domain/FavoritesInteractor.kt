/*
 * Passes favorites-screen requests straight to the favorites manager. The manager is looked up
 * from the service manager on every access, and its merged favorites list is exposed as a state
 * flow. A single contact is wrapped in a one-element list, so every add uses the manager's
 * collection form.
 */
package com.dortevik.android.asl.favorites.domain

import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.models.Contact
import kotlinx.coroutines.flow.StateFlow

/**
 * Favorites screen access to the favorites manager.
 */
class FavoritesInteractor {

    private val favoritesManager: FavoritesManager
        get() = ServiceManager.getInstance().getManagerV2("favorites_manager") as FavoritesManager

    val favoritesFlow: StateFlow<List<Contact>>
        get() = favoritesManager.allFavoritesFlow

    suspend fun addToFavorites(contact: Contact) {
        favoritesManager.addToFavorites(listOf(contact))
    }

    suspend fun addToFavorites(contacts: Collection<Contact>) {
        favoritesManager.addToFavorites(contacts)
    }

    suspend fun removeFavorites(contacts: Collection<Contact>) {
        favoritesManager.removeFromFavorites(contacts)
    }
}
