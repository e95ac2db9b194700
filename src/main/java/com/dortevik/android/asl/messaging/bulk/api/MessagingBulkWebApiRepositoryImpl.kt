/*
 * Wraps the bulk messaging web API behind MessagingBulkWebApiRepository and turns each Retrofit
 * call into a Result instead of letting it throw. Every method builds a call on bulkWebApiService,
 * runs it with execute on the calling thread, then maps the response. The data methods return the
 * body's data as Success only for a 2xx reply with a decoded body, and
 * Failure(Error.IncorrectDataError) otherwise. The two cancel methods check the body's status
 * string instead. Any exception is logged and becomes a Failure through ExceptionHandler.handle.
 */
package com.dortevik.android.asl.messaging.bulk.api

import com.dortevik.android.asl.base.api.ApiServiceDI
import com.dortevik.android.asl.errorhandling.data.ExceptionHandler
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.web.WebAPIHelper
import com.dortevik.android.asl.messaging.bulk.api.models.CampaignDataApiResponseModel
import com.dortevik.android.asl.messaging.bulk.api.models.CampaignItemData
import com.dortevik.android.asl.messaging.bulk.api.models.CampaignJobItemData
import com.dortevik.android.asl.messaging.bulk.api.models.CampaignJobsApiResponseModel
import com.dortevik.android.asl.messaging.bulk.api.models.CampaignSummaryApiResponseModel
import com.dortevik.android.asl.messaging.bulk.api.models.CampaignSummaryResponseData
import com.dortevik.android.asl.messaging.bulk.api.models.CreateCampaignApiRequestModel
import com.dortevik.android.asl.messaging.bulk.api.models.CreateCampaignApiResponseModel
import com.dortevik.android.asl.messaging.bulk.api.models.CreateCampaignResponseData
import com.dortevik.android.asl.models.webapi.StatusModel
import com.dortevik.android.asl.utils.ASLog
import retrofit2.Response

class MessagingBulkWebApiRepositoryImpl: MessagingBulkWebApiRepository {
    private companion object {
        /**
         * Exact, case-sensitive value the cancel endpoints must put in StatusModel.status; any
         * other value or a missing body gives IncorrectDataError.
         */
        const val STATUS_SUCCESS = "success"
    }
    /**
     * Supplies the base URL and interceptors, read once when bulkWebApiService is built below.
     */
    private val di = ApiServiceDI()
    /**
     * Built at construction, so the URL and interceptors stay fixed for this instance; the spread
     * turns the interceptor list into getRetrofit's vararg arguments.
     */
    private val bulkWebApiService: MessagingBulkApi =
        WebAPIHelper.getInstance().getRetrofit(di.getWebUrl(), *di.getInterceptors().toTypedArray()).create(
            MessagingBulkApi::class.java)


    /**
     * Creates a campaign and returns the server's CreateCampaignResponseData; execute blocks the
     * calling thread until the reply arrives.
     */
    override fun createCampaign(
        clientId: String,
        localNumber: String,
        remoteNumbers: List<String>,
        text: String,
        postedBy: String,
        name: String?,
        delaySec: Long
    ): Result<CreateCampaignResponseData> {
        // The request model nests these arguments under one "data" key, e.g.
        // {"data":{"clientCampaignId":"c1","delay":30,...}}.
        val model = CreateCampaignApiRequestModel(clientId, localNumber, remoteNumbers, text, postedBy, name, delaySec)
        var result: Result<CreateCampaignResponseData>
        try {
            // execute throws on network or body conversion failures, and those go to the catch
            // below rather than to the mapping that follows.
            val response: Response<CreateCampaignApiResponseModel> =
                bulkWebApiService.createCampaign(model).execute()
            val responseModel = response.body()
            // Retrofit leaves body null for non-2xx replies, so both checks guard the read. For
            // example, a 500 reply yields null here.
            val data: CreateCampaignResponseData? = if (response.isSuccessful && responseModel != null) {
                responseModel.data
            } else {
                null
            }
            // A null here, from an error status or an empty body, becomes IncorrectDataError; a
            // non-null value is wrapped as it is.
            result = data?.let { Result.Success(it) } ?: Result.Failure(Error.IncorrectDataError)
        } catch (e: Exception) {
            ASLog.e("Unable to execute retrofit request: ${e.message}", e)
            // The Error kind comes from ExceptionHandler; the log line above keeps the stack
            // trace.
            result = Result.Failure(ExceptionHandler.handle(e))
        }
        return result
    }

    /**
     * Fetches campaigns, passing localNumber and modifiedFrom to the service as given, nulls
     * included. An empty list is a Success, because only a null data counts as a failure.
     */
    override fun getCampaigns(localNumber: String?, modifiedFrom: Long?): Result<List<CampaignItemData>> {
        var result: Result<List<CampaignItemData>>
        try {
            val response: Response<CampaignDataApiResponseModel> =
                bulkWebApiService.getCampaigns(localNumber, modifiedFrom).execute()
            val responseModel = response.body()
            val data: List<CampaignItemData>? = if (response.isSuccessful && responseModel != null) {
                responseModel.data
            } else {
                null
            }
            result = data?.let { Result.Success(it) } ?: Result.Failure(Error.IncorrectDataError)
        } catch (e: Exception) {
            ASLog.e("Unable to execute retrofit request: ${e.message}", e)
            result = Result.Failure(ExceptionHandler.handle(e))
        }
        return result
    }

    /**
     * Fetches the summary of one campaign with the same success and failure mapping as
     * createCampaign.
     */
    override fun getCampaignSummary(campaignId: String): Result<CampaignSummaryResponseData> {
        var result: Result<CampaignSummaryResponseData>
        try {
            val response: Response<CampaignSummaryApiResponseModel> =
                bulkWebApiService.getCampaignSummary(campaignId).execute()
            val responseModel = response.body()
            val data: CampaignSummaryResponseData? = if (response.isSuccessful && responseModel != null) {
                responseModel.data
            } else {
                null
            }
            result = data?.let { Result.Success(it) } ?: Result.Failure(Error.IncorrectDataError)
        } catch (e: Exception) {
            ASLog.e("Unable to execute retrofit request: ${e.message}", e)
            result = Result.Failure(ExceptionHandler.handle(e))
        }
        return result
    }

    /**
     * Fetches one campaign's jobs, forwarding modifiedFrom as given; an empty list is a Success.
     */
    override fun getCampaignJobs(campaignId: String, modifiedFrom: Long?): Result<List<CampaignJobItemData>> {
        var result: Result<List<CampaignJobItemData>>
        try {
            val response: Response<CampaignJobsApiResponseModel> =
                bulkWebApiService.getCampaignJobs(campaignId, modifiedFrom).execute()
            val responseModel = response.body()
            val data: List<CampaignJobItemData>? = if (response.isSuccessful && responseModel != null) {
                responseModel.data
            } else {
                null
            }
            result = data?.let { Result.Success(it) } ?: Result.Failure(Error.IncorrectDataError)
        } catch (e: Exception) {
            ASLog.e("Unable to execute retrofit request: ${e.message}", e)
            result = Result.Failure(ExceptionHandler.handle(e))
        }
        return result
    }

    /**
     * Cancels a whole campaign. Success carries no value, and a 2xx reply whose status is not
     * "success" still fails.
     */
    override fun cancelCampaign(campaignId: String): Result<Void?> {
        var result: Result<Void?>
        try {
            val response: Response<StatusModel> = bulkWebApiService.cancelCampaign(campaignId).execute()

            // With ?. on body(), a missing body compares as null and gives a Failure instead of
            // throwing.
            result = if (response.isSuccessful && response.body()?.status == STATUS_SUCCESS) {
                Result.Success()
            } else {
                Result.Failure(Error.IncorrectDataError)
            }
        } catch (e: Exception) {
            ASLog.e("Unable to execute retrofit request: ${e.message}", e)
            result = Result.Failure(ExceptionHandler.handle(e))
        }
        return result
    }

    /**
     * Cancels one job of a campaign through cancelJob, with the same status check as
     * cancelCampaign.
     */
    override fun cancelCampaignJob(campaignId: String, jobId: String): Result<Void?> {
        var result: Result<Void?>
        try {
            val response: Response<StatusModel> = bulkWebApiService.cancelJob(campaignId, jobId).execute()

            result = if (response.isSuccessful && response.body()?.status == STATUS_SUCCESS) {
                Result.Success()
            } else {
                Result.Failure(Error.IncorrectDataError)
            }
        } catch (e: Exception) {
            ASLog.e("Unable to execute retrofit request: ${e.message}", e)
            result = Result.Failure(ExceptionHandler.handle(e))
        }
        return result
    }

    /**
     * Like getCampaignJobs, but keyed by an optional local number rather than a campaign id; both
     * arguments are forwarded as given.
     */
    override fun getJobs(localNumber: String?, modifiedFrom: Long?): Result<List<CampaignJobItemData>> {
        var result: Result<List<CampaignJobItemData>>
        try {
            val response: Response<CampaignJobsApiResponseModel> =
                bulkWebApiService.getJobs(localNumber, modifiedFrom).execute()
            val responseModel = response.body()
            val data: List<CampaignJobItemData>? = if (response.isSuccessful && responseModel != null) {
                responseModel.data
            } else {
                null
            }
            result = data?.let { Result.Success(it) } ?: Result.Failure(Error.IncorrectDataError)
        } catch (e: Exception) {
            ASLog.e("Unable to execute retrofit request: ${e.message}", e)
            result = Result.Failure(ExceptionHandler.handle(e))
        }
        return result
    }
}
