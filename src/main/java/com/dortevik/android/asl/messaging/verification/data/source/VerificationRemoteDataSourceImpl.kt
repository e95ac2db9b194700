/*
 * Performs the two verification HTTP calls through a Retrofit service built once per instance.
 * Each call reads the current access token and a fresh payload, discards the response and lets any
 * exception propagate to the caller.
 */
package com.dortevik.android.asl.messaging.verification.data.source

import com.dortevik.android.asl.base.api.ApiServiceDI
import com.dortevik.android.asl.managers.ApiTokenStore
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.android.asl.managers.web.WebAPIHelper
import com.dortevik.android.asl.messaging.verification.data.api.VerificationApiService

internal class VerificationRemoteDataSourceImpl {
    val di = ApiServiceDI()
    /**
     * The server URL and interceptors are read once here, so configuration changes made after
     * construction do not reach this instance.
     */
    private val apiService: VerificationApiService = WebAPIHelper.getInstance().getRetrofit(
        webApiUrl, di.interceptors.toTypedArray(), useGsonConverter = true
    ).create(VerificationApiService::class.java)

    /**
     * A computed getter with no backing field, which is why the apiService initializer above it
     * can read it.
     */
    private val webApiUrl: String
        get() {
            val configurationManager =
                ServiceManager.getInstance()
                    .getManager("configuration") as IConfigurationManager
            val configuration = configurationManager.configuration
            return configuration.webApiServer
        }

    suspend fun requestVerificationCode() {
        val accessToken = ApiTokenStore.getAccessToken() ?: ""
        apiService.requestVerificationCode(accessToken, VerificationPayloadCreator.create())
    }

    suspend fun verifyCode(code: String) {
        val accessToken = ApiTokenStore.getAccessToken() ?: ""
        apiService.verifyCode(code, VerificationPayloadCreator.create(), accessToken)
    }
}
