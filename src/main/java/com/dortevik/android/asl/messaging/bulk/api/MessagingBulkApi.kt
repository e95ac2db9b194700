/*
 * Declares the Retrofit endpoints for bulk messaging. They list campaigns and jobs, read one
 * campaign's summary or jobs, create a campaign, and cancel a campaign or a single job. Each
 * method returns an unexecuted Call, so the caller chooses synchronous or asynchronous execution.
 * Paths are relative to the Retrofit base URL and are built from the companion constants, so each
 * path placeholder matches its @Path argument name.
 */
package com.dortevik.android.asl.messaging.bulk.api

import com.dortevik.android.asl.messaging.bulk.api.models.CampaignDataApiResponseModel
import com.dortevik.android.asl.messaging.bulk.api.models.CampaignJobsApiResponseModel
import com.dortevik.android.asl.messaging.bulk.api.models.CampaignSummaryApiResponseModel
import com.dortevik.android.asl.messaging.bulk.api.models.CreateCampaignApiRequestModel
import com.dortevik.android.asl.messaging.bulk.api.models.CreateCampaignApiResponseModel
import com.dortevik.android.asl.models.webapi.StatusModel
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Declaration of ooma messaging bulk service.
 */
interface MessagingBulkApi {
    @GET(BULK)
    fun getCampaigns(
        @Query(LOCAL_NUMBER) localNumber: String?,
        @Query(MODIFIED_FROM) modifiedFrom: Long?
    ): Call<CampaignDataApiResponseModel>

    @GET(BULK_JOBS)
    fun getJobs(
        @Query(LOCAL_NUMBER) localNumber: String?,
        @Query(MODIFIED_FROM) modifiedFrom: Long?
    ): Call<CampaignJobsApiResponseModel>

    @GET(BULK_CAMPAIGN_ID)
    fun getCampaignSummary(
        @Path(CAMPAIGN_ID) campaignId: String
    ): Call<CampaignSummaryApiResponseModel>

    @GET(BULK_CAMPAIGN_ID_JOBS)
    fun getCampaignJobs(
        @Path(CAMPAIGN_ID) campaignId: String,
        @Query(MODIFIED_FROM) modifiedFrom: Long?
    ): Call<CampaignJobsApiResponseModel>

    @POST(BULK)
    fun createCampaign(
        @Body body: CreateCampaignApiRequestModel
    ): Call<CreateCampaignApiResponseModel>

    /**
     * Uses the same path as the summary GET, and the response body is mapped to StatusModel.
     */
    @DELETE(BULK_CAMPAIGN_ID)
    fun cancelCampaign(
        @Path(CAMPAIGN_ID) campaignId: String
    ): Call<StatusModel>

    /**
     * The single-job path puts the job id straight after the campaign id, with no jobs segment in
     * between.
     */
    @DELETE(BULK_CAMPAIGN_ID_JOB_ID)
    fun cancelJob(
        @Path(CAMPAIGN_ID) campaignId: String,
        @Path(JOB_ID) jobId: String
    ): Call<StatusModel>

    companion object {
        private const val CAMPAIGN_ID = "campaign_id"
        private const val JOB_ID = "job_id"

        private const val BULK = "messaging/ooma_bulk"
        private const val BULK_JOBS = "messaging/ooma_bulk/jobs"
        // In "{$CAMPAIGN_ID}" the dollar sign is Kotlin string templating, producing the Retrofit
        // placeholder {campaign_id}.
        private const val BULK_CAMPAIGN_ID = "messaging/ooma_bulk/{$CAMPAIGN_ID}"
        private const val BULK_CAMPAIGN_ID_JOBS = "messaging/ooma_bulk/{$CAMPAIGN_ID}/jobs"
        private const val BULK_CAMPAIGN_ID_JOB_ID = "messaging/ooma_bulk/{$CAMPAIGN_ID}/{$JOB_ID}"

        private const val LOCAL_NUMBER = "localNumber"
        private const val MODIFIED_FROM = "modified_from"
    }
}
