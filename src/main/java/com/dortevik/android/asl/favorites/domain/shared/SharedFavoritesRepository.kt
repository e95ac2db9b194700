/*
 * Declares suspend storage operations for shared favorites: fetch all, write a list, and delete
 * one or many. Each operation is scoped by an account string and an extension string.
 */
package com.dortevik.android.asl.favorites.domain.shared

import com.dortevik.android.asl.favorites.domain.shared.models.SharedFavoriteDomainModel

interface SharedFavoritesRepository {
    suspend fun getAll(
        account: String,
        extension: String
    ): List<SharedFavoriteDomainModel>

    suspend fun update(
        models: List<SharedFavoriteDomainModel>,
        account: String,
        extension: String
    )

    suspend fun remove(
        sharedFavoriteDomainModel: SharedFavoriteDomainModel,
        account: String,
        extension: String
    )

    /**
     * SharedFavoritesController calls this list form both for user removals and to drop unmatched
     * favorites.
     */
    suspend fun remove(
        models: List<SharedFavoriteDomainModel>,
        account: String,
        extension: String
    )
}
