package com.dortevik.android.asl.messaging.bulk.api.models

import com.google.gson.annotations.SerializedName

/**
 * One message of a bulk campaign, sent to one remote number.
 */
data class CampaignJobItemData(
    @SerializedName("id")
    val id: String,
    @SerializedName("campaign_id")
    val campaignId: String?,
    @SerializedName("localNumber")
    val localNumber: String?,
    @SerializedName("remoteNumber")
    val remoteNumber: String?,
    @SerializedName("status")
    val status: String?,
    @SerializedName("modified")
    val modifiedTs: Long?,
    @SerializedName("retry_after")
    val retryAfter: Long?,
    @SerializedName("failure_reason")
    val failureReason: String?
)
