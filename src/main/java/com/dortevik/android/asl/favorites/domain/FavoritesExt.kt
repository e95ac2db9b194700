@file:JvmName("FavoritesExt")

package com.dortevik.android.asl.favorites.domain

import com.dortevik.android.asl.models.Contact

/**
 * The given contacts that are not among the favorites yet, compared by equality, without
 * repeats.
 */
fun <T : Contact> notInFavorites(contacts: List<T>, favorites: List<T>): List<T> =
    contacts.filter { it !in favorites }.distinct()

@JvmName("notInFavoritesOf")
fun <T : Contact> List<T>.notInFavorites(favorites: List<T>): List<T> = notInFavorites(this, favorites)
