/*
 * Decodes the getCampaignSummary reply, whose one summary object sits under "data".
 */
package com.dortevik.android.asl.messaging.bulk.api.models

import com.google.gson.annotations.SerializedName

class CampaignSummaryApiResponseModel(
    @SerializedName("data")
    val data: CampaignSummaryResponseData
)
