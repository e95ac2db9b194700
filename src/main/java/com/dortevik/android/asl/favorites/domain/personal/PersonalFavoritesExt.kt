/*
 * Maps personal contacts to stored favorite records, copying the contact id, lookup key and name
 * one-to-one, in order.
 */
package com.dortevik.android.asl.favorites.domain.personal

import com.dortevik.android.asl.favorites.domain.personal.models.PersonalFavoriteDomainModel
import com.dortevik.android.asl.models.Contact

fun List<Contact.Personal>.toFavoriteDomainModel(): List<PersonalFavoriteDomainModel> {
    return map {
        PersonalFavoriteDomainModel(
            contactId = it.contactId,
            lookupKey = it.lookUpKey,
            name = it.name
        )
    }
}
