/*
 * Implements the IAM data source by handing each call to a Retrofit service built against the
 * configured IAM base URL. The roles and account-data calls first wrap the access token into a
 * bearer header. The token exchange, refresh, logout and email check pass their arguments straight
 * through. Nothing is caught here, so errors from the service reach the caller unchanged.
 */
package com.dortevik.android.asl.login.iam.impl

import com.dortevik.android.asl.base.api.ApiServiceDI
import com.dortevik.android.asl.login.iam.apis.IamLoginDataSource
import com.dortevik.android.asl.login.iam.webapi.IamHeaderProvider
import com.dortevik.android.asl.login.iam.webapi.IamLoginApi
import com.dortevik.android.asl.login.iam.webapi.models.IamCheckUserResponse
import com.dortevik.android.asl.login.iam.webapi.models.IamKazooDataResponse
import com.dortevik.android.asl.login.iam.webapi.models.IamRefreshTokensResponse
import com.dortevik.android.asl.login.iam.webapi.models.IamRolesResponse
import com.dortevik.android.asl.login.iam.webapi.models.IamTokensResponse
import com.dortevik.android.asl.managers.web.WebAPIHelper
import com.dortevik.android.asl.managers.web.interceptors.IamUnauthorizedInterceptor

class IamLoginDataSourceImpl : IamLoginDataSource {

    private val di = ApiServiceDI()

    /**
     * Kotlin's lazy is synchronized by default, so the service is built once, on first use. That
     * is also the only time di.iamUrl is read, so a later change to that URL does not reach this
     * instance.
     */
    private val iamApiService: IamLoginApi by lazy {
        WebAPIHelper.getInstance().getRetrofit(
            di.iamUrl,
            arrayOf(
                IamUnauthorizedInterceptor()
            ),
            acceptJson = true
        ).create(IamLoginApi::class.java)
    }

    override suspend fun getRoles(accessToken: String): List<IamRolesResponse> {
        val authHeader = IamHeaderProvider.createBearerAuthHeader(accessToken)
        return iamApiService.getRoles(authHeader)
    }

    override suspend fun getKazooData(id: Long, accessToken: String): IamKazooDataResponse {
        val authHeader = IamHeaderProvider.createBearerAuthHeader(accessToken)
        return iamApiService.getKazooData(authHeader, id)
    }

    override suspend fun getIamTokens(
        redirectUri: String, code: String, clientId: String, codeVerifier: String
    ): IamTokensResponse {
        // The service takes its arguments in a different order from this interface. clientId and
        // redirectUri are passed by position, and the verifier and code are passed by name so the
        // two strings cannot be swapped.
        return iamApiService.getIamTokens(clientId, redirectUri, codeVerifier = codeVerifier, code = code)
    }

    override suspend fun logout(refreshToken: String) {
        // The refresh token is sent as the logout request's refresh_token query.
        iamApiService.logout(refreshToken = refreshToken)
    }

    override suspend fun refreshIamTokens(refreshToken: String): IamRefreshTokensResponse {
        return iamApiService.refreshTokens(refreshToken)
    }

    override suspend fun checkEmail(email: String): IamCheckUserResponse {
        return iamApiService.checkEmail(email)
    }


}
