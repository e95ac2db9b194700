/*
 * Builds a shared contacts finder backed by a book contacts repository. It returns null when the
 * finder type is excluded or when the book contacts availability check fails.
 */
package com.dortevik.android.asl.contacts.factory

import com.dortevik.android.asl.bookcontacts.BookContactsAvailabilityChecker
import com.dortevik.android.asl.bookcontacts.repository.BookContactsRepositoryFactory
import com.dortevik.android.asl.contacts.finders.shared.SharedContactsFinder
import com.dortevik.android.asl.contacts.finders.shared.impl.SharedContactsFinderImpl

/**
 * [SharedContactsFinder] factory.<br>
 *
 * @see [SharedContactsFinderImpl] implementation class for [SharedContactsFinder]
 */
internal class SharedContactsFinderFactory {
    companion object {

        /**
         * A null type, the default, reaches the else branch, so it is never excluded.
         */
        fun create(type: FinderType? = null): SharedContactsFinder? {

            val exclusion = when (type) {
                FinderType.INCEPTION_NUMBER,
                FinderType.CONTACT_DETAILS_EXTENSION,
                FinderType.CONTACT_DETALS_PERSONAL -> true
                else -> false
            }

            // Because && short-circuits, the availability check runs only for types that are not
            // excluded.
            return if (!exclusion && BookContactsAvailabilityChecker.isAvailable()) {
                // A new repository is requested from BookContactsRepositoryFactory on each call.
                SharedContactsFinderImpl(
                        repository = BookContactsRepositoryFactory.create()
                )
            } else {
                null
            }
        }
    }
}
