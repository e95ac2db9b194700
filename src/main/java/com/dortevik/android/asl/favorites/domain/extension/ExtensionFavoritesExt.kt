/*
 * Converts contacts into stored favorite models and splits stored favorites into those that still
 * match a current contact and those that do not; the controller uses the split to decide what to
 * emit and what to delete.
 */
package com.dortevik.android.asl.favorites.domain.extension

import com.dortevik.android.asl.contacts.domain.extension.toNumberMap
import com.dortevik.android.asl.favorites.domain.extension.models.ExtensionFavoriteDomainModel
import com.dortevik.android.asl.favorites.domain.extension.models.ExtensionFavoriteResult
import com.dortevik.android.asl.models.Contact

fun List<Contact.Extension>.toFavoriteDomainModel(): List<ExtensionFavoriteDomainModel> {
	return this.map { ExtensionFavoriteDomainModel(it.extension) }
}

fun List<ExtensionFavoriteDomainModel>.associateWithContacts(
	extensionContacts: List<Contact.Extension>
): ExtensionFavoriteResult {
	val byNumberMap = extensionContacts.toNumberMap()

	val validFavorites = mutableListOf<Contact.Extension>()
	val invalidFavorites = mutableListOf<ExtensionFavoriteDomainModel>()

	// Stored order is kept. For example, stored 101 and 205 with a contact only for 101 give valid
	// [contact 101] and invalid [205].
	this.forEach { favorite ->
		val mapped = byNumberMap[favorite.favoriteExtension]

		if (mapped != null) {
			validFavorites.add(mapped)
		} else {
			invalidFavorites.add(favorite)
		}
	}

	return ExtensionFavoriteResult(validFavorites, invalidFavorites)
}
