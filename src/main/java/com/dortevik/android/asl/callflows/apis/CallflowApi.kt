/*
 * Retrofit endpoint that lists an account's callflows filtered by owner: the account id fills the
 * path placeholder and the user id is sent as the owner-filter query parameter.
 */
package com.dortevik.android.asl.callflows.apis

import com.dortevik.android.asl.base.api.ACCOUNT_ID
import com.dortevik.android.asl.base.api.FIELD_FILTER_OWNER_ID
import com.dortevik.android.asl.callflows.dto.CallflowsWebModel
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface CallflowApi {

    /**
     * The callflows owned by one user.
     */
    @GET("accounts/{$ACCOUNT_ID}/callflows")
    suspend fun getCallflows(
        @Path(ACCOUNT_ID) accountId: String,
        @Query(FIELD_FILTER_OWNER_ID) userId: String
    ): CallflowsWebModel
}
