/*
 * Declares one suspending Retrofit POST that sends a CallActionBody to a channel resource, filling
 * the account, owner and SIP call id into the path template.
 */
package com.dortevik.android.asl.sip.webactions

import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface CallActionApi {

    @POST(FLIP_CALL)
    suspend fun flipCall(
        @Path("account_id") accountId: String,
        @Path("owner_id") userId: String,
        @Path(SIP_CALL_ID) sipCallId: String,
        @Body callAction: CallActionBody
    ): ResponseBody

    companion object {
        private const val FLIP_CALL = "accounts/{account_id}/users/{owner_id}/channels/{sip_call_id}"
        private const val SIP_CALL_ID = "sip_call_id"
    }
}
