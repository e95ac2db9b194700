/*
 * Indexes, searches and trims company extension contacts. Search results hold separate copies of a
 * contact with at most one number each, so every entry shows the exact number that matched. The
 * trimming helpers empty or narrow a contact's numbers to show which extension or number was
 * reached.
 */
package com.dortevik.android.asl.contacts.domain.extension

import com.dortevik.android.asl.contacts.domain.CommonContactsUtils
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.models.ContactIdentifier
import com.dortevik.android.asl.utils.ContactUtils

/**
 * Keys each contact by its raw extension and by each of its numbers in unified form. A later
 * contact with the same key overwrites an earlier one: if two contacts share one extension, only
 * the second stays in the map.
 */
internal fun List<Contact.Extension>.toNumberMap(): Map<String, Contact.Extension> =
    this.fold(mutableMapOf<String, Contact.Extension>()) { result, contact ->
        result[contact.extension] = contact
        contact.numbers.forEach { number ->
            result[CommonContactsUtils.getUnifiedNumber(number.number)] = contact
        }
        result
    }

internal fun Map<ContactIdentifier, Contact.Extension>.toList(): List<Contact.Extension> =
    this.values.toList()

internal fun Contact.Extension.contains(text: String): Boolean =
    extension.contains(text, true)
            || numbers.any { it.number.contains(text, true) }
            || name.contains(text, true)

internal fun Contact.Extension.hasNumber(number: String): Boolean =
    numbers.any { ContactUtils.compareNumbers(it.number, number) }

internal fun List<Contact.Extension>.filter(filter: String?): List<Contact.Extension> =
    if (filter.isNullOrEmpty()) {
        this
    } else {
        // A match on the name (ignoring case) or on the extension (case-sensitive) adds one copy
        // per number. Otherwise only numbers containing the text are added. A contact with no
        // numbers adds nothing, even when its name matches.
        fold(mutableListOf<Contact.Extension>()) { result, contact ->
            val containsText = contact.extension.contains(filter)
                    || contact.name.contains(filter, true)
            if (containsText) {
                contact.numbers.forEach { number ->
                    result.add(contact.copy(numbers = listOf(number)))
                }
            } else {
                contact.numbers
                    .filter { it.number.contains(filter) }
                    .forEach { number ->
                        result.add(contact.copy(numbers = listOf(number)))
                    }
            }
            result
        }
    }

internal fun List<Contact.Extension>.leaveOnlyExtensionNumber(): List<Contact.Extension> =
    map { contact ->
        contact.copy(numbers = emptyList())
    }

internal fun List<Contact.Extension>.dumbFilter(filter: String): List<Contact.Extension> =
    fold(mutableListOf<Contact.Extension>()) { result, contact ->
        val containsText = contact.extension.contains(filter)
                || contact.name.contains(filter, true)
        if (containsText) {
            // Unlike filter, a match on the name or extension adds a single copy with its numbers
            // cleared, not one copy per number.
            result.add(contact.copy(numbers = emptyList()))
        } else {
            contact.numbers
                .filter { it.number.contains(filter) }
                .forEach { number ->
                    result.add(contact.copy(numbers = listOf(number)))
                }
        }
        result
    }

internal fun Contact.Extension.leaveOnlyInceptionNumber(inceptionNumber: String): Contact.Extension =
    if (extension == inceptionNumber) {
        copy(numbers = emptyList())
    } else {
        // Keeps the first number that ContactUtils.compareNumbers finds equal to inceptionNumber.
        // With no match, the contact is returned unchanged.
        this.numbers
            .firstOrNull {
                ContactUtils.compareNumbers(it.number, inceptionNumber)
            }?.let {
                copy(numbers = listOf(it))
            } ?: this
    }
