/*
 * Builds a Retrofit client for CallActionApi when constructed and wraps the flip request so that
 * any exception is turned into a Resource by ResponseHandler instead of propagating. Missing
 * account or user ids are reported as a logout.
 */
package com.dortevik.android.asl.sip.webactions

import com.dortevik.android.asl.base.api.ApiServiceDI
import com.dortevik.android.asl.base.api.Resource
import com.dortevik.android.asl.base.api.ResponseHandler
import com.dortevik.android.asl.base.api.UserLogoutException
import com.dortevik.android.asl.managers.web.WebAPIHelper

class CallActionHandler {

    private val di = ApiServiceDI()
    private val apiService: CallActionApi =
        WebAPIHelper.getInstance().getRetrofit(di.webUrl, di.interceptors.toTypedArray())
            .create(CallActionApi::class.java)
    private val responseHandler = ResponseHandler()

    suspend fun flipCall(accountId: String?, userId: String?, sipCallId: String): Resource<Unit> {
        return try {
            // The throw happens inside the try, so callers receive UserLogoutException through
            // handleException rather than as a crash.
            if (accountId == null || userId == null) throw UserLogoutException()
            val action = generateCallFlipAction()
            // The response body is ignored; the call counts as a success whenever no exception is
            // thrown.
            apiService.flipCall(accountId, userId, sipCallId, action)
            responseHandler.handleSuccess()
        } catch (e: Exception) {
            responseHandler.handleException(e)
        }
    }

    /**
     * The body is fixed on every call: a move action with bridge and destination set, executed
     * simultaneously.
     */
    private fun generateCallFlipAction(): CallActionBody {
        return CallActionBody(
            data = CallActionBody.Data(
                action = "move",
                bridge = true,
                destination = true,
                executionMode = "simultaneous"
            )
        )
    }
}
