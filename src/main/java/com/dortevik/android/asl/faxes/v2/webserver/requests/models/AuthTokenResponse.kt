package com.dortevik.android.asl.faxes.v2.webserver.requests.models

import com.google.gson.annotations.SerializedName

/**
 * First step of the fax web API login: a request token to exchange for an access token.
 */
data class AuthTokenResponse(
    @SerializedName("request_token")
    val requestToken: String?,
    @SerializedName("status")
    val status: Int?,
    @SerializedName("error")
    val error: String?
)
