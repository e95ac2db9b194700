package com.dortevik.android.asl.faxes.v2.webserver.requests.models

import com.google.gson.annotations.SerializedName

/**
 * Session of the fax web API: the access token and how long it lasts (seconds).
 */
data class AccessTokenResponse(
    @SerializedName("access_token")
    val accessToken: String?,
    @SerializedName("expire_in")
    val expireIn: Long?,
    @SerializedName("status")
    val status: Int?,
    @SerializedName("error")
    val error: String?
)
