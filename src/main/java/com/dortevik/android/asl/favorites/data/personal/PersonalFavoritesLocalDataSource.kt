/*
 * Declares suspend operations to read, delete and save personal favorite rows, with reads scoped
 * to one account login and extension.
 */
package com.dortevik.android.asl.favorites.data.personal

import com.dortevik.android.asl.favorites.data.personal.db.PersonalFavoriteDbModel

interface PersonalFavoritesLocalDataSource {

    suspend fun getAll(accountLogin: String, accountExtension: String): List<PersonalFavoriteDbModel>

    suspend fun remove(model: PersonalFavoriteDbModel)
    suspend fun remove(models: List<PersonalFavoriteDbModel>)
    suspend fun update(models: List<PersonalFavoriteDbModel>)
}
