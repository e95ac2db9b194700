/*
 * Immutable value pairing a contact's name with its phone numbers.
 */
package com.dortevik.android.asl.bookcontacts.models

data class BookContactDomainModel(
    val name: String,
    val numbers: List<String>
)
