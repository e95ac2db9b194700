/*
 * Storage contract for extension favorites, always scoped by an account login plus extension pair;
 * the controller reads all entries, then calls update for additions and remove with a list for
 * stale or removed entries.
 */
package com.dortevik.android.asl.favorites.domain.extension

import com.dortevik.android.asl.favorites.domain.extension.models.ExtensionFavoriteDomainModel

interface ExtensionFavoritesRepository {
	suspend fun update(models: List<ExtensionFavoriteDomainModel>, account: String, extension: String)
	suspend fun remove(models: List<ExtensionFavoriteDomainModel>, account: String, extension: String)
	suspend fun remove(favorite: ExtensionFavoriteDomainModel, account: String, extension: String)
	suspend fun getAll(account: String, extension: String): List<ExtensionFavoriteDomainModel>
}
