package com.dortevik.android.asl.devices.api.models

import com.google.gson.annotations.SerializedName

/**
 * A Kazoo device as the devices endpoints list and return it; only the fields the app reads.
 */
data class DeviceWebModel(
    @SerializedName("id")
    val id: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("username")
    val username: String?,
    @SerializedName("owner_id")
    val ownerId: String?,
    @SerializedName("device_type")
    val deviceType: String?,
    @SerializedName("enabled")
    val enabled: Boolean?,
    @SerializedName("sip")
    val sip: Sip?
) {
    data class Sip(
        @SerializedName("username")
        val username: String?
    )
}
