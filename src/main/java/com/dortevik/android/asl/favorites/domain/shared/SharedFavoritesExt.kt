/*
 * Converts shared contacts to stored favorite models. Splits stored favorites into those that
 * match a live shared contact and those that no longer match, by equal name and equivalent
 * numbers.
 */
package com.dortevik.android.asl.favorites.domain.shared

import com.dortevik.android.asl.favorites.domain.shared.models.SharedFavoriteDomainModel
import com.dortevik.android.asl.favorites.domain.shared.models.SharedFavoriteResult
import com.dortevik.android.asl.models.Contact.Shared
import com.dortevik.android.asl.utils.ContactUtils

internal fun List<Shared>.toFavoriteDomainModel(): List<SharedFavoriteDomainModel> {
    return this.map { sharedData ->
        SharedFavoriteDomainModel(sharedData.name, sharedData.numbers)
    }
}

internal fun List<SharedFavoriteDomainModel>.associateWithContacts(
    sharedContacts: List<Shared>
): SharedFavoriteResult {
    val foundContacts = mutableListOf<Shared>()
    val notFoundContacts = mutableListOf<SharedFavoriteDomainModel>()
    // Result order follows the favorites. A favorite with no matching contact goes to the invalid
    // list: stored Ann [1] and Bob [2] against live Ann [1] give valid [Ann] and invalid [Bob].
    this.forEach { favorite ->
        val contact = sharedContacts.find { sharedContact ->
            isAssociated(favorite, sharedContact)
        }
        contact?.also {
            foundContacts.add(it)
        } ?: notFoundContacts.add(favorite)
    }

    return SharedFavoriteResult(foundContacts, notFoundContacts)
}

private fun isAssociated(
    favorite: SharedFavoriteDomainModel,
    contact: Shared
): Boolean {
    if (favorite.name == contact.name) {
        return compareNumbers(contact.numbers, favorite.numbers)
    }
    return false
}

// Same number count and every number has a matching one in the other list
private fun compareNumbers(
    firstNumbers: List<String>,
    secondNumbers: List<String>
): Boolean {
    if (firstNumbers.size != secondNumbers.size) {
        return false
    }
    // Only the first list is checked against the second, so contact [a, a] matches favorite [a, b]
    // when a compares equal to a.
    return firstNumbers.all { first ->
        secondNumbers.any { second -> ContactUtils.compareNumbers(first, second) }
    }
}
