package com.dortevik.android.asl.login.iam.webapi.models

import com.google.gson.annotations.SerializedName

/**
 * Answer of the OAuth2 authorization-code exchange. OAuth2 names the fields in snake case; the
 * camel-case names are read too.
 */
class IamTokensResponse(
    @SerializedName(value = "access_token", alternate = ["accessToken"])
    val accessToken: String,
    @SerializedName(value = "refresh_token", alternate = ["refreshToken"])
    val refreshToken: String
)
