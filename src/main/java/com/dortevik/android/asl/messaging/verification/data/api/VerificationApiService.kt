/*
 * Declares the Retrofit endpoints for requesting and for verifying a code. Both POST the payload
 * as the body, send the auth token as a query parameter and return the raw response body.
 */
package com.dortevik.android.asl.messaging.verification.data.api

import com.dortevik.android.asl.messaging.verification.data.api.models.VerificationPayload
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

private const val MFA_CODE = "mfa_code"

private const val REQUEST_CODE = "/v2/mfa/token"
private const val VERIFY_CODE = "/v2/mfa/token/{$MFA_CODE}/verify"

internal interface VerificationApiService {
    @POST(REQUEST_CODE)
    suspend fun requestVerificationCode(
        @Query("auth_token") authToken: String,
        @Body payload: VerificationPayload
    ): ResponseBody

    @POST(VERIFY_CODE)
    suspend fun verifyCode(
        @Path(MFA_CODE) code: String,
        @Body payload: VerificationPayload,
        @Query("auth_token") authToken: String
    ): ResponseBody
}
