package com.dortevik.android.asl.login.iam.webapi

/**
 * Headers for authorised IAM calls.
 */
object IamHeaderProvider {
    private const val AUTHORIZATION = "Authorization"
    private const val BEARER = "Bearer "

    /** `Authorization: Bearer <accessToken>`. */
    @JvmStatic
    fun createBearerAuthHeader(accessToken: String): Map<String, String> =
        mapOf(AUTHORIZATION to BEARER + accessToken)
}
