package com.dortevik.android.asl.login.iam.webapi.models

import com.google.gson.annotations.SerializedName

/**
 * Answer of the token refresh: the new access and refresh tokens.
 */
class IamRefreshTokensResponse(
    @SerializedName(value = "accessToken", alternate = ["access_token"])
    val accessToken: String,
    @SerializedName(value = "refreshToken", alternate = ["refresh_token"])
    val refreshToken: String
)
