/*
 * Defines the caller-facing contract for bulk messaging operations. Each method matches a
 * MessagingBulkApi endpoint but returns a Result of domain data instead of a Retrofit Call. An
 * implementation therefore has to execute the request itself and turn the response or failure into
 * that Result.
 */
package com.dortevik.android.asl.messaging.bulk.api

import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.messaging.bulk.api.models.CampaignItemData
import com.dortevik.android.asl.messaging.bulk.api.models.CampaignJobItemData
import com.dortevik.android.asl.messaging.bulk.api.models.CampaignSummaryResponseData
import com.dortevik.android.asl.messaging.bulk.api.models.CreateCampaignResponseData

interface MessagingBulkWebApiRepository {
    fun getCampaigns(localNumber: String?, modifiedFrom: Long?): Result<List<CampaignItemData>>

    fun getJobs(localNumber: String?, modifiedFrom: Long?): Result<List<CampaignJobItemData>>

    fun getCampaignSummary(campaignId: String): Result<CampaignSummaryResponseData>

    fun getCampaignJobs(campaignId: String, modifiedFrom: Long?): Result<List<CampaignJobItemData>>

    fun createCampaign(
        clientId: String,
        localNumber: String,
        remoteNumbers: List<String>,
        text: String,
        postedBy: String,
        name: String?,
        delaySec: Long
    ): Result<CreateCampaignResponseData>

    /**
     * The cancel operations carry no response payload, so success is expressed as a Result of
     * Void?.
     */
    fun cancelCampaign(campaignId: String): Result<Void?>

    fun cancelCampaignJob(campaignId: String, jobId: String): Result<Void?>

}
