/*
 * Declares the suspend calls the IAM login flow makes to its backend: reading roles and per-role
 * account data with an access token, exchanging an authorization code for tokens, refreshing and
 * revoking tokens, and looking up a user by email. Every call suspends, so it must run inside a
 * coroutine.
 */
package com.dortevik.android.asl.login.iam.apis

import com.dortevik.android.asl.login.iam.webapi.models.IamCheckUserResponse
import com.dortevik.android.asl.login.iam.webapi.models.IamKazooDataResponse
import com.dortevik.android.asl.login.iam.webapi.models.IamRefreshTokensResponse
import com.dortevik.android.asl.login.iam.webapi.models.IamRolesResponse
import com.dortevik.android.asl.login.iam.webapi.models.IamTokensResponse

interface IamLoginDataSource {
    suspend fun getRoles(accessToken: String): List<IamRolesResponse>
    suspend fun getKazooData(id: Long, accessToken: String): IamKazooDataResponse
    suspend fun getIamTokens(
        redirectUri: String, code: String, clientId: String, codeVerifier: String
    ): IamTokensResponse
    suspend fun logout(refreshToken: String)
    suspend fun refreshIamTokens(refreshToken: String): IamRefreshTokensResponse
    suspend fun checkEmail(email: String): IamCheckUserResponse
}
