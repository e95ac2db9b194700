package com.dortevik.android.asl.sip.webactions

import com.google.gson.annotations.SerializedName

/**
 * Body of a channel action request (accounts/{account_id}/users/{owner_id}/channels/{sip_call_id}),
 * for example moving ("flipping") the call to the user's other devices.
 */
data class CallActionBody(
    @SerializedName("data")
    val data: Data
) {
    data class Data(
        @SerializedName("action")
        val action: String,
        @SerializedName("bridge")
        val bridge: Boolean,
        @SerializedName("destination")
        val destination: Boolean,
        @SerializedName("execution_mode")
        val executionMode: String
    )
}
