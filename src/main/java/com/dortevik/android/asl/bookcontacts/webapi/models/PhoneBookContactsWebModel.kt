package com.dortevik.android.asl.bookcontacts.webapi.models

import com.google.gson.annotations.SerializedName

/**
 * One phone book with its entries: `{"data":{"id","name","account_id","entries":[{"name","numbers":[]}]}}`.
 * The same shape is sent in a PATCH to add entries.
 */
data class PhoneBookContactsWebModel(
    @SerializedName("data")
    val data: PhoneBookData?
) {
    /**
     * The book this model carries.
     */
    val book: PhoneBookData?
        get() = data

    data class PhoneBookData(
        @SerializedName("id")
        val id: String?,
        @SerializedName("name")
        val name: String?,
        @SerializedName("account_id")
        val accountId: String?,
        @SerializedName(value = "entries", alternate = ["contacts"])
        val contacts: List<Entity>?
    ) {
        val entries: List<Entity>?
            get() = contacts
    }

    data class Entity(
        @SerializedName("name")
        val name: String?,
        @SerializedName(value = "numbers", alternate = ["number"])
        val number: List<String>?
    ) {
        val numbers: List<String>?
            get() = number
    }
}
