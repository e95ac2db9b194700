/*
 * Suspending lookup of an extension contact by a nullable number.
 */
package com.dortevik.android.asl.contacts.finders.extension

import com.dortevik.android.asl.models.Contact

internal interface ExtensionContactFinder {

    suspend fun find(number: String?): Contact.Extension?
}
