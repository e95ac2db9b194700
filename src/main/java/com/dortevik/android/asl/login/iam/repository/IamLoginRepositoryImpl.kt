/*
 * Implements the IAM login repository on top of IamLoginDataSource, turning remote calls into
 * Result values and saving tokens in ApiTokenStore. Sign-in runs in order: checkUser builds an
 * identity-provider redirect URL with a PKCE code verifier. Then getIamTokens exchanges the
 * returned code and stores the IAM tokens. Then getRoles and getKazooData pick a role and store
 * its Kazoo auth token. The two update methods refresh the IAM tokens from the stored refresh
 * token, so they depend on an earlier getIamTokens call having saved one.
 */
package com.dortevik.android.asl.login.iam.repository

import com.dortevik.android.asl.errorhandling.data.ExceptionHandler
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.NetworkError
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.errorhandling.domain.toException
import com.dortevik.android.asl.login.iam.apis.IamLoginDataSource
import com.dortevik.android.asl.login.iam.interactors.models.AppType
import com.dortevik.android.asl.login.iam.interactors.models.IamKazooDomainModel
import com.dortevik.android.asl.login.iam.interactors.models.IamRoleDomainModel
import com.dortevik.android.asl.login.iam.interactors.models.IamTokensDomainModel
import com.dortevik.android.asl.login.iam.interactors.models.IamUserDomainModel
import com.dortevik.android.asl.login.iam.interactors.models.RoleType
import com.dortevik.android.asl.login.iam.webapi.models.IamRefreshTokensResponse
import com.dortevik.android.asl.login.iam.webapi.models.IamRolesResponse
import com.dortevik.android.asl.managers.ApiTokenStore
import com.dortevik.android.asl.network.exceptions.NetworkException
import com.dortevik.android.asl.utils.ASLog
import java.io.IOException

internal class IamLoginRepositoryImpl(
    private val iamLoginDataSource: IamLoginDataSource,
) : IamLoginRepository {

    /**
     * Refreshes the IAM tokens, then uses the new IAM access token to fetch Kazoo data for roleId
     * and saves its auth token under userName. If no refresh token is stored, it only logs and
     * returns normally.
     */
    @Throws(IOException::class, NetworkException::class)
    override suspend fun updateAccessToken(roleId: Long, userName: String) {
        try {
            updateIamTokensInternal()?.let { tokens ->
                val kazooData = iamLoginDataSource.getKazooData(
                    id = roleId,
                    accessToken = tokens.accessToken
                )
                ApiTokenStore.saveAccessToken(
                    token = kazooData.kazooAuthToken,
                    accountSpn = userName
                )
            } ?: ASLog.e("IamLoginRepositoryImpl: updateAccessToken: Failed to update IAM token")
        } catch (e: Exception) {
            // ExceptionHandler.handle classifies the caught exception. Only network and IO errors
            // reach the caller, as thrown exceptions. Every other failure, including one from
            // saving the token, is logged and swallowed.
            when (val error = ExceptionHandler.handle(e)) {
                is NetworkError -> throw error.toException()
                is Error.IOError -> throw IOException()
                else -> ASLog.e("IamLoginRepositoryImpl:: updateAccessToken", e)
            }
        }
    }

    /**
     * Refreshes and saves the IAM tokens only; unlike updateAccessToken, it leaves the stored
     * Kazoo token unchanged. A missing refresh token makes the internal call return null, and that
     * result is ignored here.
     */
    @Throws(IOException::class, NetworkException::class)
    override suspend fun updateIamAccessToken() {
        try {
            updateIamTokensInternal()
        } catch (e: Exception) {
            // Same mapping as updateAccessToken, except that other errors are dropped without
            // logging.
            when (val error = ExceptionHandler.handle(e)) {
                is NetworkError -> throw error.toException()
                is Error.IOError -> throw IOException()
                else -> { /* Ignore all other errors */ }
            }
        }
    }

    override suspend fun checkUser(email: String): Result<IamUserDomainModel> {
        return try {
            val checkUserResponse = iamLoginDataSource.checkEmail(email = email)
            // Users flagged internal get UserDisabled and no redirect URL. Everyone else gets a
            // fresh code verifier returned next to the URL, because getIamTokens needs that same
            // verifier to exchange the code.
            val domainModel = if (checkUserResponse.internal) {
                IamUserDomainModel.UserDisabled
            } else {
                // The verifier is generated once and the challenge is derived from it. This keeps
                // the redirect and the later token exchange consistent.
                val codeVerifier = IamAuthorisationHelper.getCodeVerifier()
                val redirectUri = IamAuthorisationHelper.createIdpRedirectUri(
                    idpId = checkUserResponse.idpId,
                    email = email,
                    codeChallenge = IamAuthorisationHelper.getCodeChallenge(verifier = codeVerifier)
                )
                IamUserDomainModel.UserActive(
                    url = redirectUri,
                    codeVerifier = codeVerifier
                )
            }
            Result.Success(data = domainModel)
        } catch (e: Exception) {
            Result.Failure(error = ExceptionHandler.handle(e))
        }
    }

    override suspend fun getIamTokens(
        redirectUri: String,
        code: String,
        clientId: String,
        codeVerifier: String,
    ): Result<IamTokensDomainModel> {
        return try {
            // The authorization code is exchanged first and both tokens are saved before
            // returning. The saved refresh token is what updateIamTokensInternal later reads. If
            // saving throws, the result is Failure even though the exchange itself succeeded.
            val tokens = iamLoginDataSource.getIamTokens(
                redirectUri = redirectUri,
                code = code,
                clientId = clientId,
                codeVerifier = codeVerifier
            )
            ApiTokenStore.saveIamTokens(
                accessToken = tokens.accessToken,
                refreshToken = tokens.refreshToken,
            )
            Result.Success(
                data = IamTokensDomainModel(
                    accessToken = tokens.accessToken,
                    refreshToken = tokens.refreshToken,
                )
            )
        } catch (e: Exception) {
            Result.Failure(error = ExceptionHandler.handle(e))
        }
    }

    override suspend fun logout(refreshToken: String): Result<Unit> {
        return try {
            // Only the remote logout is called here; tokens held in ApiTokenStore are not cleared
            // by this method.
            iamLoginDataSource.logout(refreshToken = refreshToken)
            Result.Success(data = Unit)
        } catch (e: Exception) {
            Result.Failure(error = ExceptionHandler.handle(e))
        }
    }

    override fun getIamTokensLocally(): IamTokensDomainModel? {
        return ApiTokenStore.getIamTokens()
    }

    override suspend fun getRoles(token: String): Result<List<IamRoleDomainModel>> {
        return try {
            val roles = iamLoginDataSource.getRoles(accessToken = token)
                .map { response -> response.toDomainModel() }
            Result.Success(data = roles)
        } catch (e: Exception) {
            Result.Failure(error = ExceptionHandler.handle(e))
        }
    }

    /**
     * Fetches Kazoo data for one role and saves its auth token. Here the token is keyed by the
     * account name from the response, whereas updateAccessToken keys it by the caller's userName.
     */
    override suspend fun getKazooData(
        id: Long,
        token: String
    ): Result<IamKazooDomainModel> {
        return try {
            val kazooDataResponse = iamLoginDataSource.getKazooData(
                id = id,
                accessToken = token
            )
            val kazooData = IamKazooDomainModel(
                kazooAuthToken = kazooDataResponse.kazooAuthToken,
                kazooAccountId = kazooDataResponse.kazooAccountId,
                kazooAccountName = kazooDataResponse.kazooAccountName,
                kazooUserId = kazooDataResponse.kazooUserId
            )
            ApiTokenStore.saveAccessToken(
                token = kazooData.kazooAuthToken,
                accountSpn = kazooData.kazooAccountName
            )
            Result.Success(data = kazooData)
        } catch (e: Exception) {
            Result.Failure(error = ExceptionHandler.handle(e))
        }
    }

    /**
     * Reads the refresh token from the store and returns null without a network call when there is
     * none. Otherwise it refreshes and saves the returned access and refresh tokens before
     * returning them, so the next refresh uses the newly saved refresh token. Exceptions are not
     * caught here; each caller decides how to handle them.
     */
    private suspend fun updateIamTokensInternal(): IamRefreshTokensResponse? {
        val refreshToken = ApiTokenStore.getIamTokens()?.refreshToken
        if (refreshToken == null) {
            ASLog.e("IamLoginRepositoryImpl: updateIamAccessTokenInternal: Unable to update IAM accessToken, because refreshToken is null")
            return null
        } else {
            return iamLoginDataSource.refreshIamTokens(refreshToken = refreshToken).also { tokens ->
                ApiTokenStore.saveIamTokens(
                    accessToken = tokens.accessToken,
                    refreshToken = tokens.refreshToken
                )
            }
        }
    }

    private fun IamRolesResponse.toDomainModel(): IamRoleDomainModel {
        return IamRoleDomainModel(
            id = id,
            appType = appType,
            roleType = roleType,
            userName = resource.data.kazooUserName,
            accountName = resource.data.kazooAccountName
        )
    }

    /**
     * Case-insensitive match, so "admin" or "ADMIN" both give Admin; any other user type gives
     * User.
     */
    private val IamRolesResponse.roleType: RoleType
        get() = if (resource.data.kazooUserType.equals("Admin", ignoreCase = true)) {
            RoleType.Admin
        } else {
            RoleType.User
        }

    /**
     * An origin of "OE" in any letter case maps to Enterprise; every other origin, for example
     * "web", maps to Office.
     */
    private val IamRolesResponse.appType: AppType
        get() = if (resource.data.origin.equals("OE", ignoreCase = true)) {
            AppType.Enterprise
        } else {
            AppType.Office
        }
}
