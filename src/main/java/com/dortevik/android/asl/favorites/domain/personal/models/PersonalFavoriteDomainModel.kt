/*
 * Holds one personal favorite's contact id, lookup key and optional name.
 */
package com.dortevik.android.asl.favorites.domain.personal.models

class PersonalFavoriteDomainModel(
    val contactId: Long,
    val lookupKey: String,
    val name: String? = null
)
