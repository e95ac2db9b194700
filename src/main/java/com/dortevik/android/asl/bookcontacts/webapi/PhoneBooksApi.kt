/*
 * Retrofit interface for reading an account's phone books and one book's contacts, and for sending
 * a book contact with PATCH. Every call is suspend and needs the account id; the single-book calls
 * also need the book id.
 */
package com.dortevik.android.asl.bookcontacts.webapi

import com.dortevik.android.asl.bookcontacts.webapi.models.PhoneBookContactsWebModel
import com.dortevik.android.asl.bookcontacts.webapi.models.PhoneBooksResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.Path

interface PhoneBooksApi {

    companion object {

        private const val BOOK_ID = "book_id"
        private const val PHONE_BOOKS = "accounts/{account_id}/ooma_phonebooks"
        /**
         * The single-book path extends the list path, so all three calls share the account segment
         * and differ only by the trailing book id placeholder.
         */
        private const val PHONE_BOOK = "$PHONE_BOOKS/{$BOOK_ID}"
    }

    @GET(PHONE_BOOKS)
    suspend fun getPhoneBooks(@Path("account_id") accountId: String): PhoneBooksResponse

    @GET(PHONE_BOOK)
    suspend fun getPhoneBookContacts(
        @Path("account_id") accountId: String,
        @Path(BOOK_ID) bookId: String
    ): PhoneBookContactsWebModel

    @PATCH(PHONE_BOOK)
    suspend fun addPhoneBookContact(
        @Path("account_id") accountId: String,
        @Path(BOOK_ID) bookId: String,
        @Body bookContact: PhoneBookContactsWebModel
    ): PhoneBookContactsWebModel
}
