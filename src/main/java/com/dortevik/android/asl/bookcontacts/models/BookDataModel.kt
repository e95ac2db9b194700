package com.dortevik.android.asl.bookcontacts.models

/**
 * A phone book of the account: its server id and which book it is.
 */
data class BookDataModel(
    val id: String,
    val type: BookType
)
