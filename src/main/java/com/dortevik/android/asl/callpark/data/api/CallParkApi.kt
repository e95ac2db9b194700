/*
 * Retrofit endpoint listing parked calls. The account id fills the path, and the reply is decoded
 * into ParkedCallsResponse.
 */
package com.dortevik.android.asl.callpark.data.api

import com.dortevik.android.asl.base.api.ACCOUNT_ID
import com.dortevik.android.asl.callpark.data.api.models.ParkedCallsResponse
import retrofit2.http.GET
import retrofit2.http.Path

interface CallParkApi {

    /**
     * The account's parking slots that hold a call.
     */
    @GET("accounts/{$ACCOUNT_ID}/parked_calls")
    suspend fun getCallPark(@Path(ACCOUNT_ID) accountId: String): ParkedCallsResponse
}
