package com.dortevik.android.asl.messaging.bulk.api.models

import com.google.gson.annotations.SerializedName

/**
 * Envelope of a created campaign; a missing "data" counts as failure.
 */
class CreateCampaignApiResponseModel(
    @SerializedName("data")
    val data: CreateCampaignResponseData?,
    @SerializedName("status")
    val status: String?
)
