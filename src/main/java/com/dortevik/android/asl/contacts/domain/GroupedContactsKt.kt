@file:JvmName("GroupedContactsKt")

package com.dortevik.android.asl.contacts.domain

import com.dortevik.android.asl.models.Contact

/**
 * Personal come first, then extensions, then shared, and each group keeps its own order.
 */
fun GroupedContacts.allContacts(): List<Contact> =
    personal + extensions + shared
