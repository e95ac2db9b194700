/*
 * Tests whether any of a shared contact's numbers, once separators are stripped, contains the
 * filter as a substring, so a filter of 5512 matches 555-1234.
 */
package com.dortevik.android.asl.managers

import android.telephony.PhoneNumberUtils
import com.dortevik.android.asl.models.Contact

internal class SharedContactContainsNumber(
    private val filterWithoutSeparators: String?,
    private val sharedContact: Contact.Shared,
) : () -> Boolean {

    override fun invoke(): Boolean {
        // A null or empty filter always yields false.
        return !filterWithoutSeparators.isNullOrEmpty() && sharedContact.numbers.any {
            PhoneNumberUtils.stripSeparators(it)?.contains(filterWithoutSeparators) ?: false
        }
    }

}
