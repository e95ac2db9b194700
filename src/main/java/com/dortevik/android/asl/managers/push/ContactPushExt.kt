/*
 * Builds a display name for a contact. Anonymous contacts get a fixed label, and remote contacts
 * get their name as is. Unknown contacts get the number, formatted with country code and plus.
 * Extension, shared and personal contacts get their name, or that formatted number when the name
 * is empty.
 */
package com.dortevik.android.asl.managers.push

import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.utils.AbsPhoneNumberFormatter
import com.dortevik.android.asl.utils.PhoneNumberFormatter

internal fun Contact.getContactName(number: String): String =
    when (this) {
        is Contact.Anonymous -> "Anonymous"
        is Contact.Extension -> if (name.isEmpty()) format(number) else name
        is Contact.Shared -> if (name.isEmpty()) format(number) else name
        is Contact.Personal -> if (name.isEmpty()) format(number) else name
        is Contact.Remote -> name
        is Contact.Unknown -> format(number)
    }

private fun format(number: String): String =
    PhoneNumberFormatter.formatNumber(number, AbsPhoneNumberFormatter.NumberFormat.COUNTRY_WITH_PLUS)
