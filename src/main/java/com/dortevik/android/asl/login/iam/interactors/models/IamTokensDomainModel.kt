package com.dortevik.android.asl.login.iam.interactors.models

/**
 * The IAM token pair: the access token for IAM calls and the refresh token that renews it.
 */
data class IamTokensDomainModel(
    val accessToken: String,
    val refreshToken: String
)
