package com.dortevik.android.asl.managers.kazoocdrs

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Kazoo call detail records of one user, one page per call. The API token is added to the query by
 * the interceptor [CdrApiManager] installs.
 */
interface CdrApi {
    companion object {
        private const val CDRS_ENDPOINT = "accounts/{account_id}/users/{owner_id}/cdrs"
    }

    /**
     * @param startKey the next_start_key of the previous page; null fetches the first page
     */
    @GET(CDRS_ENDPOINT)
    fun getCallLogs(
        @Path("account_id") accountId: String,
        @Path("owner_id") ownerId: String,
        @Query("start_key") startKey: String?,
    ): Call<KazooCallLogsModel>
}
