/*
 * Summary of one campaign. Every field but name is a Long, including isCompleted and isFailed,
 * which are read from "completed" and "failed".
 */
package com.dortevik.android.asl.messaging.bulk.api.models

import com.google.gson.annotations.SerializedName

class CampaignSummaryResponseData(
    @SerializedName("completed")
    val isCompleted: Long,
    @SerializedName("failed")
    val isFailed: Long,
    @SerializedName("name")
    val name: String,
    @SerializedName("pending")
    val pendingJobs: Long,
    @SerializedName("stopped")
    val stoppedJobs: Long,
    @SerializedName("total")
    val totalJobs: Long
)
