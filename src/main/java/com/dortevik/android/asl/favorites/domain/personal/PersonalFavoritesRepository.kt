/*
 * Declares suspend storage operations for personal favorites: fetch all, write a list, and delete
 * one or many. Each operation is scoped by an account string and an extension string.
 */
package com.dortevik.android.asl.favorites.domain.personal

import com.dortevik.android.asl.favorites.domain.personal.models.PersonalFavoriteDomainModel

interface PersonalFavoritesRepository {
    suspend fun getAll(
        account: String,
        extension: String
    ): List<PersonalFavoriteDomainModel>

    suspend fun update(
        models: List<PersonalFavoriteDomainModel>,
        account: String,
        extension: String
    )

    suspend fun remove(
        extensionFavoriteDomainModel: PersonalFavoriteDomainModel,
        account: String,
        extension: String
    )

    /**
     * Bulk form of remove, used in place of the single-model overload for several favorites.
     */
    suspend fun remove(
        models: List<PersonalFavoriteDomainModel>,
        account: String,
        extension: String
    )
}
