/*
 * Implements the delayed-message repository over a Retrofit service that is created once per
 * instance from ApiServiceDI's base URL and interceptors. Each method runs its request with
 * execute(), which blocks the calling thread, so it must not be called on Android's main thread.
 * Two patterns recur. Data calls unwrap body().data and turn a non-2xx response or any missing
 * piece into IncorrectDataError. Status calls succeed only on a 2xx response whose body status
 * equals "success". Exceptions thrown while executing a request are logged and mapped through
 * ExceptionHandler into a Failure instead of being rethrown.
 */
package com.dortevik.android.asl.messaging.delayed.api

import com.dortevik.android.asl.base.api.ApiServiceDI
import com.dortevik.android.asl.errorhandling.data.ExceptionHandler
import com.dortevik.android.asl.errorhandling.domain.Error.IncorrectDataError
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.web.WebAPIHelper
import com.dortevik.android.asl.messaging.delayed.api.models.ActionDelayedMessageApiRequestModel
import com.dortevik.android.asl.messaging.delayed.api.models.CancelDelayedMessagesByIdApiRequestModel
import com.dortevik.android.asl.messaging.delayed.api.models.CancelDelayedMessagesByThreadIdApiRequestModel
import com.dortevik.android.asl.messaging.delayed.api.models.CreateDelayedMessageApiRequestModel
import com.dortevik.android.asl.messaging.delayed.api.models.CreateDelayedMessageApiResponseModel
import com.dortevik.android.asl.messaging.delayed.api.models.CreateDelayedMessageResponseData
import com.dortevik.android.asl.messaging.delayed.api.models.DelayedMessageActions
import com.dortevik.android.asl.messaging.delayed.api.models.DelayedMessageApiResponseModel
import com.dortevik.android.asl.messaging.delayed.api.models.DelayedMessageItemData
import com.dortevik.android.asl.messaging.delayed.api.models.DelayedMessagesListApiResponseModel
import com.dortevik.android.asl.messaging.delayed.api.models.DelayedMessagesSummaryApiResponseModel
import com.dortevik.android.asl.messaging.delayed.api.models.DelayedMessagesSummaryData
import com.dortevik.android.asl.messaging.delayed.api.models.UpdateDelayedMessageApiRequestModel
import com.dortevik.android.asl.models.webapi.StatusModel
import com.dortevik.android.asl.utils.ASLog
import retrofit2.Response

internal class MessagingDelayedSendWebApiRepositoryImpl : MessagingDelayedSendWebApiRepository {

    /**
     * The URL and interceptors are read once, when the service field below is initialized.
     */
    private val di = ApiServiceDI()
    /**
     * getRetrofit takes interceptors as varargs, hence the spread of the converted array.
     */
    private val delayedWebApiService: MessagingDelayedSendApi =
        WebAPIHelper.getInstance().getRetrofit(di.webUrl, *di.interceptors.toTypedArray())
            .create(MessagingDelayedSendApi::class.java)

    private companion object {
        // The comparison is exact and case-sensitive, so a status of "Success" counts as failure.
        const val STATUS_SUCCESS = "success"
    }

    override fun createDelayedMessage(
        clientId: String,
        localNumber: String,
        remoteNumbers: List<String>,
        text: String?,
        mediaIds: List<String>?,
        postedBy: String,
        delaySec: Long?,
        startTs: Long?
    ): Result<CreateDelayedMessageResponseData> {
        // clientId is sent as guid and text as body; the model is built before the try, unlike in
        // the cancel-by-id and cancel-by-thread methods.
        val model = CreateDelayedMessageApiRequestModel(
            guid = clientId,
            localNumber = localNumber,
            remoteNumbers = remoteNumbers,
            body = text,
            mediaIds = mediaIds,
            postedBy = postedBy,
            delaySec = delaySec,
            startTs = startTs
        )
        return try {
            val response: Response<CreateDelayedMessageApiResponseModel?> =
                delayedWebApiService.createDelayedMessage(model).execute()

            // takeIf turns a non-2xx response into null. For example, HTTP 500 ends as
            // IncorrectDataError rather than going through ExceptionHandler, and so does a 200
            // whose body or data is null.
            val transformedData = response.takeIf { it.isSuccessful }
                ?.body()?.data

            transformedData?.let {
                Result.Success(it)
            } ?: Result.Failure(IncorrectDataError)
        } catch (e: Exception) {
            // Catching Exception covers I/O failures from execute() and conversion errors alike.
            // If the message is null, the log text reads "...request: null".
            ASLog.e("Unable to execute retrofit request: " + e.message, e)
            Result.Failure(ExceptionHandler.handle(e))
        }
    }

    override fun updateDelayedMessage(
        msgId: String,
        remoteNumbers: List<String>?,
        text: String?,
        mediaIds: List<String>?,
        delaySec: Long?,
        startTs: Long?
    ): Result<DelayedMessageItemData> {
        // msgId travels as a separate argument to the service, not inside the body model.
        val model = UpdateDelayedMessageApiRequestModel(
            remoteNumbers = remoteNumbers,
            body = text,
            mediaIds = mediaIds,
            delaySec = delaySec,
            startTs = startTs
        )
        return try {
            val response: Response<DelayedMessageApiResponseModel?> =
                delayedWebApiService.updateDelayedMessage(msgId, model).execute()

            val transformedData = response.takeIf { it.isSuccessful }
                ?.body()?.data

            transformedData?.let {
                Result.Success(it)
            } ?: Result.Failure(IncorrectDataError)
        } catch (e: Exception) {
            ASLog.e("Unable to execute retrofit request: " + e.message, e)
            Result.Failure(ExceptionHandler.handle(e))
        }
    }

    override fun performActionDelayedMessage(
        msgId: String,
        action: DelayedMessageActions
    ): Result<Void?> {
        return try {
            val response: Response<StatusModel> = delayedWebApiService.performActionDelayedMessage(
                msgId,
                ActionDelayedMessageApiRequestModel(action)
            ).execute()

            // Both checks must pass. A 200 with a null body fails, and so does a 200 with status
            // "error", both as IncorrectDataError.
            if (response.isSuccessful && response.body()?.status == STATUS_SUCCESS) {
                Result.Success()
            } else {
                Result.Failure(IncorrectDataError)
            }
        } catch (e: Exception) {
            ASLog.e("Unable to execute retrofit request: " + e.message, e)
            Result.Failure(ExceptionHandler.handle(e))
        }
    }

    /**
     * Same status pattern as performActionDelayedMessage, keyed by a single msgId.
     */
    override fun cancelDelayedMessage(msgId: String): Result<Void?> {
        return try {
            val response: Response<StatusModel> =
                delayedWebApiService.cancelDelayedMessage(
                    msgId
                ).execute()

            if (response.isSuccessful && response.body()?.status == STATUS_SUCCESS) {
                Result.Success()
            } else {
                Result.Failure(IncorrectDataError)
            }
        } catch (e: Exception) {
            ASLog.e("Unable to execute retrofit request: " + e.message, e)
            Result.Failure(ExceptionHandler.handle(e))
        }
    }

    override fun cancelDelayedMessagesById(msgIds: List<String>): Result<Void?> {
        return try {
            // The model is built inside the try, so a failure while constructing it is also mapped
            // to a Failure.
            val model = CancelDelayedMessagesByIdApiRequestModel(msgIds)
            val response: Response<StatusModel> =
                delayedWebApiService.cancelDelayedMessagesById(model).execute()

            if (response.isSuccessful && response.body()?.status == STATUS_SUCCESS) {
                Result.Success()
            } else {
                Result.Failure(IncorrectDataError)
            }
        } catch (e: Exception) {
            ASLog.e("Unable to execute retrofit request: " + e.message, e)
            Result.Failure(ExceptionHandler.handle(e))
        }
    }

    override fun cancelDelayedMessagesByThreadId(
        localNumber: String,
        remoteNumbers: List<String>
    ): Result<Void?> {
        return try {
            // The thread is identified by the local number together with the remote numbers.
            val model = CancelDelayedMessagesByThreadIdApiRequestModel(localNumber, remoteNumbers)
            val response: Response<StatusModel> =
                delayedWebApiService.cancelDelayedMessagesByThreadId(model).execute()

            if (response.isSuccessful && response.body()?.status == STATUS_SUCCESS) {
                Result.Success()
            } else {
                Result.Failure(IncorrectDataError)
            }
        } catch (e: Exception) {
            ASLog.e("Unable to execute retrofit request: " + e.message, e)
            Result.Failure(ExceptionHandler.handle(e))
        }
    }

    override fun getDelayedMessagesSummary(
        localNumber: String?,
        remoteNumbers: List<String>?
    ): Result<DelayedMessagesSummaryData> {
        return try {
            val response: Response<DelayedMessagesSummaryApiResponseModel?> =
                delayedWebApiService.getDelayedMessagesSummary(localNumber, remoteNumbers).execute()

            val transformedData = response.takeIf { it.isSuccessful }
                ?.body()?.data

            transformedData?.let {
                Result.Success(it)
            } ?: Result.Failure(IncorrectDataError)
        } catch (e: Exception) {
            ASLog.e("Unable to execute retrofit request: " + e.message, e)
            Result.Failure(ExceptionHandler.handle(e))
        }
    }

    override fun getDelayedMessage(msgId: String): Result<DelayedMessageItemData> {
        return try {
            val response: Response<DelayedMessageApiResponseModel?> =
                delayedWebApiService.getDelayedMessage(msgId).execute()

            val transformedData = response.takeIf { it.isSuccessful }
                ?.body()?.data

            transformedData?.let {
                Result.Success(it)
            } ?: Result.Failure(IncorrectDataError)
        } catch (e: Exception) {
            ASLog.e("Unable to execute retrofit request: " + e.message, e)
            Result.Failure(ExceptionHandler.handle(e))
        }
    }

    override fun getDelayedMessagesList(
        localNumber: String?,
        remoteNumbers: String?,
        modifiedFrom: Long?
    ): Result<List<DelayedMessageItemData>> {
        return try {
            // remoteNumbers reaches the service as one String, matching the interface.
            val response: Response<DelayedMessagesListApiResponseModel?> =
                delayedWebApiService.getDelayedMessagesList(
                    localNumber,
                    remoteNumbers,
                    modifiedFrom
                ).execute()

            val transformedData = response.takeIf { it.isSuccessful }
                ?.body()?.data

            // An empty list from the server is non-null, so it yields Success(emptyList). Only
            // missing data gives Failure.
            transformedData?.let {
                Result.Success(it)
            } ?: Result.Failure(IncorrectDataError)
        } catch (e: Exception) {
            ASLog.e("Unable to execute retrofit request: " + e.message, e)
            Result.Failure(ExceptionHandler.handle(e))
        }
    }
}
