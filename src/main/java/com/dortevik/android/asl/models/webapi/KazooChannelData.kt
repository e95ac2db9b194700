/*
 * Gson-mapped channel record that pairs a channel uuid with its presence id.
 */
package com.dortevik.android.asl.models.webapi

import com.google.gson.annotations.SerializedName

data class KazooChannelData(
    @SerializedName(value = "uuid")
    var uuid: String?,
    @SerializedName(value = "presence_id")
    var presenceId: String?
)
