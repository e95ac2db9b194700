package com.dortevik.android.asl.messaging.bulk.api.models

import com.google.gson.annotations.SerializedName

/**
 * Envelope of a jobs listing; a missing "data" counts as failure.
 */
class CampaignJobsApiResponseModel(
    @SerializedName("data")
    val data: List<CampaignJobItemData>?
)
