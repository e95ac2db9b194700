/*
 * Request body for createCampaign. The constructor takes plain parameters, not properties, so Gson
 * writes only data and the JSON is a single "data" object.
 */
package com.dortevik.android.asl.messaging.bulk.api.models

import com.google.gson.annotations.SerializedName

class CreateCampaignApiRequestModel(clientId: String, localNumber: String, remoteNumbers: List<String>, text: String, postedBy: String, name: String?, delaySec: Long) {
    @SerializedName("data")
    val data = CreateCampaignRequestData(clientId, localNumber, remoteNumbers, text, postedBy, name,  delaySec)
}
