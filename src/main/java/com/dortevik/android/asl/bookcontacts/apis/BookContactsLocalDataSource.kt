/*
 * Suspend contract for reading and writing cached book contacts, scoped by account id and book
 * type.
 */
package com.dortevik.android.asl.bookcontacts.apis

import com.dortevik.android.asl.bookcontacts.db.BookContactDbModel
import com.dortevik.android.asl.bookcontacts.models.BookType

interface BookContactsLocalDataSource {

    suspend fun getBookContacts(accountId: String, bookType: BookType): List<BookContactDbModel>

    suspend fun saveBookContacts(accountId: String, bookType: BookType, contacts: List<BookContactDbModel>)
}
