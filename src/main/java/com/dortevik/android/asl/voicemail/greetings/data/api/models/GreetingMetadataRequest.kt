/*
 * Request body model for creating a media document; streamable defaults to true and owner_id to
 * null, and Gson leaves a null owner_id out unless the Gson instance serializes nulls.
 */
package com.dortevik.android.asl.voicemail.greetings.data.api.models

import com.google.gson.annotations.SerializedName

/**
 * Creates a media document whose audio is uploaded next:
 * `{"data":{"name","media_source","streamable":true,"owner_id"}}`.
 */
data class GreetingMetadataRequest(
    @SerializedName("data")
    val data: Data
) {
    data class Data(
        @SerializedName("name")
        val name: String,
        @SerializedName("media_source")
        val mediaSource: String,
        @SerializedName("owner_id")
        val ownerId: String? = null,
        @SerializedName("streamable")
        val streamable: Boolean = true
    )
}
