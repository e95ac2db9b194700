/*
 * Suspend contract for the remote phone book service: list an account's phone books, fetch one
 * book's contacts, and add a named number to a book.
 */
package com.dortevik.android.asl.bookcontacts.apis

import com.dortevik.android.asl.bookcontacts.webapi.models.PhoneBookContactsWebModel
import com.dortevik.android.asl.bookcontacts.webapi.models.PhoneBooksResponse

interface BookContactsRemoteDataSource {

    @Throws(Exception::class)
    suspend fun getPhoneBooks(accountId: String): PhoneBooksResponse

    @Throws(Exception::class)
    suspend fun getPhoneBookContacts(accountId: String, bookId: String): PhoneBookContactsWebModel

    @Throws(Exception::class)
    suspend fun addBookContact(
        accountId: String,
        bookId: String,
        bookName: String,
        number: String,
        contactName: String
    ): PhoneBookContactsWebModel
}
