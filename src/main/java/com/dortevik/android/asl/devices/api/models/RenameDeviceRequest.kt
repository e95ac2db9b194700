package com.dortevik.android.asl.devices.api.models

import com.google.gson.annotations.SerializedName

/**
 * PATCH body that changes only the device name: `{"data":{"name":...}}`.
 */
data class RenameDeviceRequest(
    @SerializedName("data")
    val data: Data
) {
    data class Data(
        @SerializedName("name")
        val name: String
    )
}
