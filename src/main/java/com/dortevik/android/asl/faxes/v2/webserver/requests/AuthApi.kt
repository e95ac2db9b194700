/*
 * Declares the Retrofit GET calls for a two-step sign-in: first a request token fetched with time,
 * device id, app id, version and a signature, then a session access token fetched with that
 * request token plus username, password, extension, lifetime and a signature. Every query
 * parameter is nullable and defaults to null, and Retrofit leaves null query values out of the
 * URL.
 */
package com.dortevik.android.asl.faxes.v2.webserver.requests

import com.dortevik.android.asl.faxes.v2.webserver.requests.models.AccessTokenResponse
import com.dortevik.android.asl.faxes.v2.webserver.requests.models.AuthTokenResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface AuthApi {

    /**
     * These must be compile-time constants because they are used as annotation arguments for paths
     * and query names.
     */
    companion object {
        const val REQUEST_AUTH_TOKEN:String = "ooauth/request_token"
        const val REQUEST_ACCESS_TOKEN:String = "sessions"

        const val TIME:String = "time"
        const val HARD_ID:String = "hard_id"
        const val APP_ID:String = "app_id"
        const val VERSION_ID:String = "version_id"
        const val SIGNATURE:String = "signature"

        const val AUTH_TOKEN:String = "request_token"
        const val USERNAME:String = "username"
        const val PASSWORD:String = "password"
        const val EXTENSION:String = "extension"
        const val EXPIRE_IN:String = "expire_in"
    }

    /**
     * The returned request token is what requestAccessToken takes as its request_token query
     * value.
     */
    @GET(REQUEST_AUTH_TOKEN)
    suspend fun requestAuthToken (
        @Query(TIME)time:Long? = null,
        @Query(HARD_ID)deviceId:String? = null,
        @Query(APP_ID)appId:String? = null,
        @Query(SIGNATURE)signature:String? = null,
        @Query(VERSION_ID)versionId:String? = null
    ) : AuthTokenResponse

    /**
     * Credentials go in the query string, as plain query parameters of a GET.
     */
    @GET(REQUEST_ACCESS_TOKEN)
    suspend fun requestAccessToken (
        @Query(AUTH_TOKEN)authToken:String? = null,
        @Query(USERNAME)username:String? = null,
        @Query(PASSWORD)password:String? = null,
        @Query(EXTENSION)extension:String? = null,
        @Query(EXPIRE_IN)expireIn:Int? = null,
        @Query(SIGNATURE)signature:String? = null
    ) : AccessTokenResponse
}
