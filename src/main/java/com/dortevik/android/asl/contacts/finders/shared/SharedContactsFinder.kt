/*
 * Suspending lookup of a shared contact by a non-null number.
 */
package com.dortevik.android.asl.contacts.finders.shared

import com.dortevik.android.asl.models.Contact

internal interface SharedContactsFinder {

    suspend fun find(number: String): Contact.Shared?
}
