package com.dortevik.android.asl.models.webapi

import com.google.gson.annotations.SerializedName

/**
 * Answer that only reports an outcome, `{"status": "success"}` or another status on failure.
 */
data class StatusModel(
    @SerializedName("status")
    val status: String? = null
)
