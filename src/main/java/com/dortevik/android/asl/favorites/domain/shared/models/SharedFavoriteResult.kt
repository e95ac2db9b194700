package com.dortevik.android.asl.favorites.domain.shared.models

import com.dortevik.android.asl.models.Contact

/**
 * Holds a result of validation of imported favorites.
 * @param validFavorites the list of valid favorites.
 * @param invalidFavorites the list of invalid favorites
 */
internal class SharedFavoriteResult(
    val validFavorites: List<Contact.Shared>,
    val invalidFavorites: List<SharedFavoriteDomainModel>
)
