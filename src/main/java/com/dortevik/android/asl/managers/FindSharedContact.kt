/*
 * Returns null when the factory yields no finder; otherwise it searches with the number, and a
 * null number becomes an empty string.
 */
package com.dortevik.android.asl.managers

import com.dortevik.android.asl.contacts.factory.SharedContactsFinderFactory
import com.dortevik.android.asl.models.Contact

internal suspend fun findSharedContact(number: String?): Contact.Shared? =
    SharedContactsFinderFactory.create()?.run {
        find(number.orEmpty())
    }
