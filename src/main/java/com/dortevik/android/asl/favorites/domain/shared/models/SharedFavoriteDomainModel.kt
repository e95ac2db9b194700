package com.dortevik.android.asl.favorites.domain.shared.models

/**
 * Domain model representing an imported favorite.
 * @param name name of the contact
 * @param numbers list of phone numbers associated with the contact
 */
data class SharedFavoriteDomainModel(
    val name: String,
    val numbers: List<String>
)
