/*
 * Declares a Retrofit service for one user's record in an account, addressed by account id and
 * user id. A GET reads the preferences and two PATCH calls send partial updates to that same path.
 * All three methods suspend, so they must be called from a coroutine.
 */
package com.dortevik.android.asl.accountprefs.impl.webapi

import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.Path

interface EnterpriseAccountPreferencesAPI {

    @GET("accounts/{account_id}/users/{owner_id}")
    suspend fun getAccountPreferences(
        @Path(value = "account_id") accountId: String,
        @Path(value = "owner_id") userId: String
    ): EnterpriseAccountPrefsResponse

    /**
     * Returns the raw response body, so callers get no parsed preferences back from an update.
     */
    @PATCH("accounts/{account_id}/users/{owner_id}")
    suspend fun updateCallForwardingPreferences(
        @Path(value = "account_id") accountId: String,
        @Path(value = "owner_id") userId: String,
        @Body model: EnterpriseUpdateCallForwardingPrefsRequest
    ): ResponseBody

    @PATCH("accounts/{account_id}/users/{owner_id}")
    suspend fun updateEmailPreferences(
        @Path(value = "account_id") accountId: String,
        @Path(value = "owner_id") userId: String,
        @Body request: EnterpriseUpdateEmailPrefsRequest
    ): ResponseBody
}
