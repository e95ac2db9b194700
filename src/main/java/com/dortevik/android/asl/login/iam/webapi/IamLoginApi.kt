/*
 * Retrofit interface for the IAM login web API, with every call a suspend function and every path
 * relative to the base URL through the companion constants. A typical login checks the login ID
 * and exchanges an authorization code and its verifier for tokens. It then reads roles and Kazoo
 * data with headers the caller builds, refreshes tokens while the session lasts, and calls logout
 * with the refresh token at the end.
 */
package com.dortevik.android.asl.login.iam.webapi

import com.dortevik.android.asl.login.iam.webapi.models.IamCheckUserResponse
import com.dortevik.android.asl.login.iam.webapi.models.IamKazooDataResponse
import com.dortevik.android.asl.login.iam.webapi.models.IamRefreshTokensResponse
import com.dortevik.android.asl.login.iam.webapi.models.IamRolesResponse
import com.dortevik.android.asl.login.iam.webapi.models.IamTokensResponse
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query

interface IamLoginApi {

    @GET(LOGIN)
    suspend fun checkEmail(@Query(LOGIN_ID) loginId: String): IamCheckUserResponse

    /**
     * The caller supplies the headers on each call, because the interface adds none of its own.
     */
    @GET(GET_ROLE)
    suspend fun getRoles(@HeaderMap headers: Map<String, String>): List<IamRolesResponse>

    /**
     * The fields are sent in a form-encoded body. grant_type defaults to authorization_code, and
     * code_verifier must match the PKCE challenge that was used when the code was issued.
     */
    @FormUrlEncoded
    @POST(GET_IAM_TOKEN)
    suspend fun getIamTokens(
        @Field("client_id") clientId: String,
        @Field("redirect_uri") redirectUri: String,
        @Field("grant_type") grantType: String = "authorization_code",
        @Field("code") code: String,
        @Field("code_verifier") codeVerifier: String
    ): IamTokensResponse

    /**
     * Unlike the token exchange, this call is not form-encoded, so the refresh token goes in the
     * query string.
     */
    @POST(REFRESH_IAM_TOKENS)
    suspend fun refreshTokens(@Query(REFRESH_TOKEN) refreshToken: String): IamRefreshTokensResponse

    @GET(GET_KAZOO_DATA)
    suspend fun getKazooData(
        @HeaderMap headers: Map<String, String>,
        @Query("registrationId") id: Long
    ): IamKazooDataResponse

    /**
     * global defaults to the string "true", and the call returns Unit, so only an HTTP error
     * surfaces to the caller.
     */
    @GET(LOGOUT)
    suspend fun logout(
        @Query("global") global: String = "true",
        @Query("refresh_token") refreshToken: String
    )

    /**
     * The paths have no leading slash, so Retrofit appends them to the base URL's path instead of
     * replacing it.
     */
    companion object {
        private const val LOGIN = "login"
        private const val LOGIN_ID = "loginId"
        private const val REFRESH_IAM_TOKENS = "token/refresh"
        private const val REFRESH_TOKEN = "refreshToken"
        private const val GET_ROLE = "user-access/registrations"
        private const val GET_IAM_TOKEN = "oauth2/token/"
        private const val GET_KAZOO_DATA = "kazooAuthToken/provide"
        private const val LOGOUT = "logout"
    }
}
