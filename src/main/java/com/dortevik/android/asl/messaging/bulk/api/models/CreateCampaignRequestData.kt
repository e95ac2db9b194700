/*
 * Inner create-campaign payload whose wire names differ from the Kotlin ones: clientId is sent as
 * "clientCampaignId", remoteNumbers as "remoteNumber" and delaySec as "delay". name is its only
 * nullable field.
 */
package com.dortevik.android.asl.messaging.bulk.api.models

import com.google.gson.annotations.SerializedName

class CreateCampaignRequestData(
    @SerializedName("clientCampaignId")
    val clientId: String,
    @SerializedName("localNumber")
    val localNumber: String,
    @SerializedName("remoteNumber")
    val remoteNumbers: List<String>,
    @SerializedName("text")
    val text: String,
    @SerializedName("postedBy")
    val postedBy: String,
    @SerializedName("name")
    val name: String?,
    @SerializedName("delay")
    val delaySec: Long
)
