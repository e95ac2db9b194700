/*
 * Search and number matching across Contact subtypes. The List filter calls the Contact
 * dispatchers, and they use smart casts to route each call to a per-subtype extension function.
 * Most of those functions are imported from the extension, personal and shared packages, and the
 * Remote and Unknown ones are defined at the end.
 */
package com.dortevik.android.asl.contacts.domain

import android.telephony.PhoneNumberUtils
import com.dortevik.android.asl.contacts.domain.extension.contains
import com.dortevik.android.asl.contacts.domain.extension.hasNumber
import com.dortevik.android.asl.contacts.domain.personal.contains
import com.dortevik.android.asl.contacts.domain.personal.hasNumber
import com.dortevik.android.asl.contacts.domain.shared.contains
import com.dortevik.android.asl.contacts.domain.shared.hasNumber
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.utils.ContactUtils

fun <T : Contact> List<T>.contains(term: String?): List<T> {
    // A null or empty term returns this same list unfiltered; otherwise matches are copied into a
    // new ArrayList.
    if (term.isNullOrEmpty()) return this
    return filterTo(ArrayList()) { contact -> contact.contains(term) }
}

fun Contact.contains(text: String): Boolean {
    // The when has no else branch, so adding a Contact subtype requires a branch here.
    return when (this) {
        is Contact.Anonymous -> contains(text)
        is Contact.Extension -> contains(text)
        is Contact.Personal -> contains(text)
        is Contact.Shared -> contains(text)
        is Contact.Remote -> contains(text)
        is Contact.Unknown -> contains(text)
    }
}

fun Contact.hasNumber(rawNumber: String): Boolean {
    // Separators are stripped once, e.g. "555-0123" becomes "5550123", so every subtype matcher
    // receives the bare digits.
    val number = PhoneNumberUtils.stripSeparators(rawNumber)
    return when (this) {
        is Contact.Anonymous -> hasNumber(number)
        is Contact.Extension -> hasNumber(number)
        is Contact.Personal -> hasNumber(number)
        is Contact.Shared -> hasNumber(number)
        is Contact.Remote -> hasNumber(number)
        is Contact.Unknown -> hasNumber(number)
    }
}

fun Contact.Remote.contains(text: String): Boolean {
    // Case-insensitive substring match on either number or name.
    return number.contains(text, true) || name.contains(text, true)
}

fun Contact.Remote.hasNumber(number: String): Boolean {
    return ContactUtils.compareNumbers(this.number, number)
}

fun Contact.Unknown.contains(text: String): Boolean {
    // Only the number is searched, ignoring case.
    return number.contains(text, true)
}

fun Contact.Unknown.hasNumber(number: String): Boolean {
    return ContactUtils.compareNumbers(this.number, number)
}
