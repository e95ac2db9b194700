package com.dortevik.android.asl.messaging.bulk.api.models

import com.google.gson.annotations.SerializedName

/**
 * The campaign the server created: its id and the client id it was sent with.
 */
data class CreateCampaignResponseData(
    @SerializedName("id")
    val campaignId: String,
    @SerializedName("clientCampaignId")
    val clientCampaignId: String?,
    @SerializedName("status")
    val status: String?
)
