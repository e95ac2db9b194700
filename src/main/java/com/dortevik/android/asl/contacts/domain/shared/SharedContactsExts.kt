/*
 * Helpers for shared contacts, whose numbers are plain strings: a lookup by unified number,
 * conversion from book contacts, a search filter and match checks. Unlike the personal helpers,
 * number matching here uses the raw string, with no separator stripping.
 */
package com.dortevik.android.asl.contacts.domain.shared

import com.dortevik.android.asl.bookcontacts.models.BookContactDomainModel
import com.dortevik.android.asl.contacts.domain.CommonContactsUtils
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.utils.ContactUtils

/**
 * A contact appears under each of its unified numbers; on a collision, the later contact in the
 * list wins.
 */
fun List<Contact.Shared>.toNumberMap(): Map<String, Contact.Shared> {
    return mutableMapOf<String, Contact.Shared>().apply {
        this@toNumberMap.forEach { contact ->
            contact.numbers.forEach { ph ->
                this[CommonContactsUtils.getUnifiedNumber(ph)] = contact
            }
        }
    }
}

/**
 * A null receiver gives an empty list; only name and numbers carry over into each
 * `Contact.Shared`.
 */
fun List<BookContactDomainModel>?.toSharedContacts(): List<Contact.Shared> {
    return this?.map { contact ->
        Contact.Shared(
            name = contact.name,
            numbers = contact.numbers
        )
    } ?: emptyList()
}

/**
 * A null or empty filter returns the receiver. A name match (case ignored) emits one copy per
 * number; a contact without numbers yields nothing.
 */
fun List<Contact.Shared>.filter(filter: String?): List<Contact.Shared> {
    if (filter.isNullOrEmpty()) return this@filter

    val result = arrayListOf<Contact.Shared>()
    this@filter.forEach { value ->
        if (value.name.contains(filter, true)) {
            value.numbers.forEach { ph ->
                result.add(value.copy(numbers = listOf(ph)))
            }
        } else {
            value.numbers.forEach { ph ->
                if (ph.contains(filter)) {
                    result.add(value.copy(numbers = listOf(ph)))
                }
            }
        }
    }
    return result
}

/**
 * Each stored number is compared by `ContactUtils.compareNumbers`; an empty numbers list returns
 * false.
 */
fun Contact.Shared.hasNumber(number: String): Boolean {
    return numbers.any { ph ->
        ContactUtils.compareNumbers(ph, number)
    }
}

fun Contact.Shared.contains(text: String): Boolean {
    return numbers.any { it.contains(text, true) } ||
            name.contains(text, true)
}
