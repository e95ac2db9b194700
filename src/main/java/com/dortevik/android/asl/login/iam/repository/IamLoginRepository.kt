/*
 * Contract for IAM login data. It covers checking a user by email, exchanging an authorization
 * code and code verifier for tokens, and fetching roles and kazoo data with a token. It also
 * covers refreshing tokens and logging out. Most calls report failure through Result, while the
 * two update methods throw IOException or NetworkException instead.
 */
package com.dortevik.android.asl.login.iam.repository

import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.login.iam.interactors.models.IamKazooDomainModel
import com.dortevik.android.asl.login.iam.interactors.models.IamRoleDomainModel
import com.dortevik.android.asl.login.iam.interactors.models.IamTokensDomainModel
import com.dortevik.android.asl.login.iam.interactors.models.IamUserDomainModel
import com.dortevik.android.asl.network.exceptions.NetworkException
import java.io.IOException

interface IamLoginRepository {

    /**
     * Non-suspending and nullable, so callers must handle there being no stored tokens.
     */
    fun getIamTokensLocally(): IamTokensDomainModel?
    @Throws(IOException::class, NetworkException::class)
    suspend fun updateIamAccessToken()

    suspend fun checkUser(email: String): Result<IamUserDomainModel>
    /**
     * codeVerifier must be the value whose challenge was sent in the authorize URL.
     */
    suspend fun getIamTokens(redirectUri: String, code: String, clientId: String, codeVerifier: String): Result<IamTokensDomainModel>
    suspend fun getKazooData(id: Long, token: String): Result<IamKazooDomainModel>
    suspend fun getRoles(token: String): Result<List<IamRoleDomainModel>>
    suspend fun logout(refreshToken: String): Result<Unit>
    @Throws(IOException::class, NetworkException::class)
    suspend fun updateAccessToken(roleId: Long, userName: String)
}
