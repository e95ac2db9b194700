/*
 * Non-suspending lookup of an extension contact by a non-null number.
 */
package com.dortevik.android.asl.contacts.finders.extension

import com.dortevik.android.asl.models.Contact

internal interface SipUsernameExtensionFinder {

    fun find(number: String): Contact.Extension?
}
