package com.dortevik.android.asl.models.webapi

import com.google.gson.annotations.SerializedName

/**
 * What the verification push carries back to the app: the device (account login) it is meant for
 * and a nonce, the time it was requested in milliseconds.
 */
data class Payload(
    @SerializedName("device_id")
    val deviceId: String,
    @SerializedName("nonce")
    val nonce: Long
)
