/*
 * Decodes the getCampaigns reply, whose campaign list sits under the JSON key "data".
 */
package com.dortevik.android.asl.messaging.bulk.api.models

import com.google.gson.annotations.SerializedName

class CampaignDataApiResponseModel(
    @SerializedName("data")
    val data: List<CampaignItemData>
)
