/*
 * Declares storage operations on extension favorite rows: reads are filtered by account login and
 * extension, while writes take database models that are already built.
 */
package com.dortevik.android.asl.favorites.data.extension

import com.dortevik.android.asl.favorites.data.extension.db.ExtensionFavoriteDbModel

internal interface ExtensionFavoritesLocalDataSource {
    suspend fun getAll(accountLogin: String, accountExtension: String): List<ExtensionFavoriteDbModel>
    suspend fun remove(model: ExtensionFavoriteDbModel)
    suspend fun remove(models: List<ExtensionFavoriteDbModel>)
    suspend fun update(models: List<ExtensionFavoriteDbModel>)
}
