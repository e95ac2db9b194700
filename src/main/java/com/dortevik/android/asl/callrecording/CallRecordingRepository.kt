/*
 * Starts or stops recording of a call by posting a start or stop body to the call recording API
 * for the given account and call. Any exception is mapped through ExceptionHandler into a
 * Result.Failure. Otherwise an empty Result.Success is returned.
 */
package com.dortevik.android.asl.callrecording

import com.dortevik.android.asl.base.api.ApiServiceDI
import com.dortevik.android.asl.callrecording.api.CallRecordingApi
import com.dortevik.android.asl.callrecording.api.CallRecordingPostModel
import com.dortevik.android.asl.errorhandling.data.ExceptionHandler
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.web.WebAPIHelper

class CallRecordingRepository {
    private val di = ApiServiceDI()
    private val apiService: CallRecordingApi = WebAPIHelper.getInstance().getRetrofit(
        di.webUrl,
        di.interceptors.toTypedArray()
    ).create(CallRecordingApi::class.java)

    suspend fun startCallRecording(accountId: String, callId: String): Result<Unit> {
        try {
            val postModel = CallRecordingPostModel.createStartModel()
            apiService.postCallRecording(accountId, callId, postModel)
        } catch (exception: Exception) {
            return Result.Failure(ExceptionHandler.handle(exception))
        }
        // Success is reached only after the post returns without throwing. The response is not
        // inspected.
        return Result.Success()
    }

    suspend fun stopCallRecording(accountId: String, callId: String): Result<Unit> {
        try {
            // This is the same request as starting a recording; only the body built by
            // createStopRecordModel differs.
            val postModel = CallRecordingPostModel.createStopRecordModel()
            apiService.postCallRecording(accountId, callId, postModel)
        } catch (exception: Exception) {
            return Result.Failure(ExceptionHandler.handle(exception))
        }
        return Result.Success()
    }
}
