/*
 * Fetches one page of call detail records and converts them to the app's CallLogsModel.
 * getCallLogs runs a blocking Retrofit request through getCallLogsResponse. That method wraps the
 * body, or any exception it catches, in a Resource via ResponseHandler. Only a successful Resource
 * that carries data reaches KazooCallLogsModelMapper; anything else yields null.
 */
package com.dortevik.android.asl.managers.kazoocdrs

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.base.api.Resource
import com.dortevik.android.asl.base.api.ResponseHandler
import com.dortevik.android.asl.base.api.UserLogoutException
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.android.asl.managers.web.WebAPIHelper
import com.dortevik.android.asl.managers.web.interceptors.ApiTokenInQueryInterceptor
import com.dortevik.android.asl.models.webapi.CallLogsModel
import okhttp3.Interceptor

class CdrApiManager {
    private val serviceManager =
        ServiceManager.getInstance()
    private val accountManager = serviceManager.getManager("account") as IAccountManager
    private val configurationManager =
        serviceManager.getManager("configuration") as IConfigurationManager
    /**
     * This runs during construction, so accountManager and configurationManager must be declared
     * above it. The URL is read only here, so a later account switch does not change the server
     * this instance talks to.
     */
    private val apiService = WebAPIHelper.getInstance()
        .getRetrofit(serverUrl, arrayOf<Interceptor>(ApiTokenInQueryInterceptor()))
        .create<CdrApi>(CdrApi::class.java)
    private val responseHandler = ResponseHandler()

    private val serverUrl: String
        private get() {
            val account = accountManager.currentAccount
            // With no current account, or an account without an oomaUrl, the configured server is
            // used instead.
            var url = account?.oomaUrl ?: ""
            if (url.isEmpty()) {
                url = configurationManager.configuration.server
            }
            return url
        }

    fun getCallLogs(accountId: String?, ownerId: String?, nextStartKey: String?): CallLogsModel? {
        val callLogsResponse = getCallLogsResponse(accountId, ownerId, nextStartKey)
        return if (callLogsResponse.isSuccess) {
            callLogsResponse.data?.let { KazooCallLogsModelMapper(it).map() }
        } else {
            null
        }
    }

    private fun getCallLogsResponse(
        accountId: String?,
        ownerId: String?,
        nextStartKey: String?,
    ): Resource<KazooCallLogsModel> {
        return try {
            // Missing ids are thrown here so that the catch below reports them through
            // handleException, the same way as any request failure.
            if (accountId == null || ownerId == null) {
                throw UserLogoutException()
            }
            val apiResponse = apiService.getCallLogs(accountId, ownerId, nextStartKey).execute()
            apiResponse.body()?.let { body ->
                responseHandler.handleSuccess(body)
            } ?: run {
                Resource.error<KazooCallLogsModel>("Error on fetching KazooUsersResponse", null)
            }
        } catch (e: Exception) {
            responseHandler.handleException(e)
        }
    }
}
