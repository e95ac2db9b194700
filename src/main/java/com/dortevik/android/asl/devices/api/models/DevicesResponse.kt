package com.dortevik.android.asl.devices.api.models

import com.google.gson.annotations.SerializedName

/**
 * `{"data":[device, ...]}`.
 */
data class DevicesResponse(
    @SerializedName("data")
    val data: List<DeviceWebModel?>?
)
