/*
 * Holds contacts split by source. allContacts concatenates them: personal first, then extensions,
 * then shared.
 */
package com.dortevik.android.asl.contacts.domain

import com.dortevik.android.asl.models.Contact

class GroupedContacts(
    val personal: List<Contact.Personal> = emptyList(),
    val extensions: List<Contact.Extension> = emptyList(),
    val shared: List<Contact.Shared> = emptyList()
)

fun GroupedContacts.allContacts(): List<Contact> =
    personal + extensions + shared
