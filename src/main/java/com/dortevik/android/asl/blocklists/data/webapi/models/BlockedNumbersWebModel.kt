package com.dortevik.android.asl.blocklists.data.webapi.models

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * One block list: `{"data":{"id","name","numbers":{"+15551234567":{}}}}`. In a PATCH body a number
 * mapped to an empty object is added and a number mapped to null is removed.
 */
data class BlockedNumbersWebModel(
    @SerializedName("data")
    val data: Data?
) {
    data class Data(
        @SerializedName("numbers")
        val numbers: Map<String, JsonObject?>?,
        @SerializedName("id")
        val id: String? = null,
        @SerializedName("name")
        val name: String? = null
    )
}
