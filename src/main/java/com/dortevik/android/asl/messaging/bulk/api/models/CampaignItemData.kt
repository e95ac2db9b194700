/*
 * One campaign from getCampaigns, mapped by Gson from JSON keys. The list of numbers arrives under
 * the singular key "remoteNumber", and retryAfter is read from the snake_case key "retry_after".
 */
package com.dortevik.android.asl.messaging.bulk.api.models

import com.google.gson.annotations.SerializedName

data class CampaignItemData(
    @SerializedName("id")
    val id: String,
    @SerializedName("localNumber")
    val localNumber: String,
    @SerializedName("remoteNumber")
    val remoteNumber: List<String>,
    @SerializedName("name")
    val name: String,
    @SerializedName("created")
    val createdTs: Long,
    @SerializedName("modified")
    val modifiedTs: Long,
    @SerializedName("text")
    val text: String,
    @SerializedName("retry_after")
    val retryAfter: Long,
    @SerializedName("status")
    val status: String
)
