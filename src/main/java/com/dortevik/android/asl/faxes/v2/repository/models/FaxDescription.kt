/*
 * Gson model of an outgoing fax's metadata; SerializedName maps the Kotlin names to the wire keys.
 */
package com.dortevik.android.asl.faxes.v2.repository.models

import com.google.gson.annotations.SerializedName

/**
 * The JSON part of an outgoing fax: `{"data":{"to_number","from_number","to_name","from_name"}}`.
 */
data class FaxDescription(
    @SerializedName("data")
    val faxInfo: FaxInfo
) {
    /**
     * The snake_case parameter names trip the naming check; the JSON keys come only from
     * SerializedName.
     */
    @Suppress("ConstructorParameterNaming")
    data class FaxInfo(
        @SerializedName("to_number")
        val number_to: String,
        @SerializedName("from_number")
        val number_from: String,
        @SerializedName("to_name")
        val name_to: String,
        @SerializedName("from_name")
        val name_from: String
    )
}
