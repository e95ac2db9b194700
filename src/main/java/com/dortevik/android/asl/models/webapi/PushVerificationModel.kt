package com.dortevik.android.asl.models.webapi

import com.google.gson.annotations.SerializedName

/**
 * Body of the test push request: `{"data": {...}}`.
 */
data class PushVerificationModel(
    @SerializedName("data")
    val data: PushVerificationModelData
)
