/*
 * Storage contract for shared favorite rows, queried by account login and extension and written or
 * deleted in already-converted row form.
 */
package com.dortevik.android.asl.favorites.data.shared

import com.dortevik.android.asl.favorites.data.shared.db.SharedFavoriteDbModel

interface SharedFavoritesLocalDataSource {
	suspend fun getAll(accountLogin: String, accountExtension: String): List<SharedFavoriteDbModel>
	suspend fun remove(model: SharedFavoriteDbModel)
	suspend fun remove(models: List<SharedFavoriteDbModel>)
	suspend fun update(models: List<SharedFavoriteDbModel>)
}
