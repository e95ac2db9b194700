/*
 * Retrofit definition of a suspending GET whose path takes the account id and whose response body
 * is parsed into OomaPhoneNumbersSpnModel.
 */
package com.dortevik.android.asl.account.impl.webapi

import com.dortevik.android.asl.models.webapi.OomaPhoneNumbersSpnModel
import retrofit2.http.GET
import retrofit2.http.Path

interface AccountNumbersWebAPI {
    companion object {
        private const val KAZOO_GET_PHONE_NUMBERS = "accounts/{account_id}/ooma_phone_numbers"
    }

    @GET(KAZOO_GET_PHONE_NUMBERS)
    suspend fun getNumbers(
        @Path("account_id") accountId: String
    ): OomaPhoneNumbersSpnModel
}
