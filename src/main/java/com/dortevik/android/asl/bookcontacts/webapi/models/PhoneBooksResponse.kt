/*
 * Gson model for the phone book list reply, with books read from the data field and every field
 * nullable.
 */
package com.dortevik.android.asl.bookcontacts.webapi.models

import com.google.gson.annotations.SerializedName

data class PhoneBooksResponse(
    @SerializedName("data")
    val booksList: List<PhoneBook>?
) {
    data class PhoneBook(
        @SerializedName("id")
        val id: String?,
        @SerializedName("name")
        val name: String?
    )
}
