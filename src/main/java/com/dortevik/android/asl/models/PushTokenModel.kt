package com.dortevik.android.asl.models

import com.google.gson.annotations.SerializedName

/**
 * Body of the ooma_push register and unregister calls: the FCM token of this install and what the
 * push server needs to deliver to it.
 */
data class PushTokenModel(
    @SerializedName("data")
    val data: Data
) {
    data class Data(
        @SerializedName("locale")
        val locale: String?,
        @SerializedName("device_type")
        val deviceType: String,
        @SerializedName("is_production")
        val isProduction: Boolean,
        @SerializedName("token")
        val token: String,
        @SerializedName("bundle_id")
        val bundleId: String,
        @SerializedName("is_sandbox")
        val isSandbox: Boolean
    )
}
