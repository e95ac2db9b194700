package com.dortevik.android.asl.login.iam.webapi.models

/**
 * Answer of the login check for an email: [internal] users cannot sign in through an identity
 * provider; the others sign in through the provider [idpId].
 */
class IamCheckUserResponse(
    val internal: Boolean,
    val idpId: String
)
