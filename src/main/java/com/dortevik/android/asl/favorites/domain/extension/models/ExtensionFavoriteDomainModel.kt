/*
 * Holds the extension string stored as a single favorite entry.
 */
package com.dortevik.android.asl.favorites.domain.extension.models

class ExtensionFavoriteDomainModel(
        val favoriteExtension: String,
)
