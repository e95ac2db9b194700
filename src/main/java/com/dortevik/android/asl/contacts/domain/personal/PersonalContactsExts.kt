/*
 * Helpers for lists and maps of personal contacts: a lookup keyed by unified phone number, a plain
 * list of map values, and search filters that split a contact into one entry per matching number.
 * Filters match names ignoring case and numbers against their separator-stripped form. Every
 * filter result holds `copy` instances whose `numbers` list is replaced, so the receiver's
 * contacts are left as they were.
 */
package com.dortevik.android.asl.contacts.domain.personal

import android.telephony.PhoneNumberUtils
import com.dortevik.android.asl.contacts.domain.CommonContactsUtils
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.models.ContactIdentifier
import com.dortevik.android.asl.utils.ContactUtils

/**
 * A contact with several numbers appears under each unified key; when two contacts unify to the
 * same key, the one iterated later overwrites the earlier.
 */
fun Map<ContactIdentifier, Contact.Personal>.toNumberMap(): MutableMap<String, Contact.Personal> {
    val contacts = mutableMapOf<String, Contact.Personal>()
    values.forEach { contact ->
        contact.numbers.forEach { ph ->
            contacts[CommonContactsUtils.getUnifiedNumber(ph.number)] = contact
        }
    }

    return contacts
}

fun Map<ContactIdentifier, Contact.Personal>.toList(): List<Contact.Personal> {
    return this@toList.values.toList()
}

/**
 * A null or empty filter returns the receiver itself. A name match emits one copy per number, so a
 * contact named "Anna" with three numbers gives three entries, and one with no numbers gives none.
 * The filter itself is not stripped, so "5123" matches "555-1234" (stripped to "5551234") but
 * "555-12" does not.
 */
fun List<Contact.Personal>.filter(filter: String?): List<Contact.Personal> {
    if (filter.isNullOrEmpty()) return this@filter

    val result = arrayListOf<Contact.Personal>()
    this@filter.forEach { value ->
        if (value.name.contains(filter, true)) {
            value.numbers.forEach { ph ->
                result.add(value.copy(numbers = listOf(ph)))
            }
        } else {
            value.numbers.forEach { ph ->
                val number = PhoneNumberUtils.stripSeparators(ph.number)
                if (number.contains(filter)) {
                    result.add(value.copy(numbers = listOf(ph)))
                }
            }
        }
    }
    return result
}

/**
 * Yields one copy per contact with an empty numbers list, keeping order.
 */
fun List<Contact.Personal>.leaveOnlyName(): List<Contact.Personal> {
    return arrayListOf<Contact.Personal>().apply {
        this@leaveOnlyName.forEach { contact ->
            add(contact.copy(numbers = emptyList()))
        }
    }
}

/**
 * There is no empty-filter shortcut, and `contains("")` is true for every name, so "" turns each
 * contact into one entry with no numbers. A name or organization match also emits a single entry
 * with no numbers rather than one per number.
 */
fun List<Contact.Personal>.dumbFilter(filter: String): List<Contact.Personal> {
    val result = arrayListOf<Contact.Personal>()
    this@dumbFilter.forEach { value ->
        if (value.name.contains(filter, true) || value.organization?.contains(filter, true) == true) {
            result.add(value.copy(numbers = emptyList()))
        } else {
            value.numbers.forEach { ph ->
                val number = PhoneNumberUtils.stripSeparators(ph.number)
                if (number.contains(filter)) {
                    result.add(value.copy(numbers = listOf(ph)))
                }
            }
        }
    }
    return result
}

/**
 * Numbers are compared as stored, without stripping separators, so "5551234" does not match
 * "555-1234".
 */
fun Contact.Personal.contains(text: String): Boolean {
    return name.contains(text, true) ||
            numbers.any { it.number.contains(text, true) }
}

/**
 * Equality is delegated to `ContactUtils.compareNumbers`; a contact with no numbers always returns
 * false.
 */
fun Contact.Personal.hasNumber(number: String): Boolean {
    return numbers.any { ph ->
        ContactUtils.compareNumbers(ph.number, number)
    }
}
