/*
 * Splits favorite extensions into resolved contacts and entries that could not be resolved.
 */
package com.dortevik.android.asl.favorites.domain.extension.models

import com.dortevik.android.asl.models.Contact

class ExtensionFavoriteResult(
        val validFavorites: List<Contact.Extension>,
        val invalidFavorites: List<ExtensionFavoriteDomainModel>,
)
