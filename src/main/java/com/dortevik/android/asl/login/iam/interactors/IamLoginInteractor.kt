/*
 * Drives IAM single sign-on in two steps. ssoLogin exchanges an authorization code for tokens and
 * returns the user's roles, and completeRoleRegistration then turns a chosen role into an account
 * login. The second step reads its access token back from the repository instead of taking it as a
 * parameter. Settings and managers are looked up through ServiceManager on each call, and
 * repository Results are mapped to state objects.
 */
package com.dortevik.android.asl.login.iam.interactors

import android.text.TextUtils
import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.errorhandling.data.NetworkErrorFactory
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.login.iam.interactors.models.IamRoleDomainModel
import com.dortevik.android.asl.login.iam.interactors.models.IamUserDomainModel
import com.dortevik.android.asl.login.iam.interactors.models.RoleRegistrationState
import com.dortevik.android.asl.login.iam.interactors.models.SsoLoginState
import com.dortevik.android.asl.login.iam.repository.IamLoginRepositoryFactory
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.android.asl.managers.interfaces.ILoginManager
import com.dortevik.android.asl.models.LoginData
import com.dortevik.android.asl.models.LoginResult
import com.dortevik.android.asl.models.webapi.AuthenticateResult

class IamLoginInteractor {
    private val iamLoginRepository = IamLoginRepositoryFactory().create()

    private fun getServiceManager(): ServiceManager {
        return ServiceManager.getInstance()
    }

    private fun getConfigurationManager(): IConfigurationManager {
        // The as cast throws ClassCastException if the manager registered under this key has a
        // different type.
        return getServiceManager().getManager("configuration") as IConfigurationManager
    }

    private fun getLoginManager(): ILoginManager {
        return getServiceManager().getManager("login") as ILoginManager
    }

    /**
     * A failed step returns its own error unchanged, and a success with null data becomes
     * IncorrectDataError. The access token from the exchange is used at once for the roles call.
     */
    suspend fun ssoLogin(code: String, codeVerifier: String): SsoLoginState {
        val redirectUrl = getConfigurationManager().configuration.iamRedirectUri
        val clientId = getConfigurationManager().configuration.iamClientId
        val tokensResultIam = iamLoginRepository.getIamTokens(redirectUrl, code, clientId, codeVerifier)
        when (tokensResultIam) {
            is Result.Failure -> return SsoLoginState.Failure(tokensResultIam.error)
            is Result.Success -> tokensResultIam.data?.let {
                val rolesResult = iamLoginRepository.getRoles(it.accessToken)
                when (rolesResult) {
                    is Result.Failure -> return SsoLoginState.Failure(rolesResult.error)
                    is Result.Success -> rolesResult.data?.let { rolesData ->
                        return SsoLoginState.ReceivedRoles(rolesData)
                    } ?: return SsoLoginState.Failure(Error.IncorrectDataError)
                }
            } ?: return SsoLoginState.Failure(Error.IncorrectDataError)
        }
    }

    suspend fun completeRoleRegistration(roleData: IamRoleDomainModel): RoleRegistrationState {
        // The token is read before anything else, so a missing token fails without logging the
        // current account out.
        val accessToken = iamLoginRepository.getIamTokensLocally()?.accessToken
            ?: return RoleRegistrationState.Failure(Error.IncorrectDataError)
        // The logout runs before the role's account data is fetched, so any failure after this
        // point comes after the logout has already happened.
        val isLoggedOut = logoutFromCurrentAccount()
        if (!isLoggedOut) {
            return RoleRegistrationState.Failure(Error.GenericError)
        }
        when (val result = iamLoginRepository.getKazooData(roleData.id, accessToken)) {
            is Result.Failure -> return RoleRegistrationState.Failure(result.error)
            is Result.Success -> result.data?.let {
                // Fall back to the default web server when none is configured
                val serverUrl = getConfigurationManager().configuration.server.let {
                    // TextUtils.isEmpty treats both null and "" as empty, so either one selects
                    // the fallback.
                    if (TextUtils.isEmpty(it)) "skynet.example:8000/v2/" else it
                }
                val sipServer = getConfigurationManager().configuration.sipServer
                // Logs in with the Kazoo account name and the role's user name, and passes the
                // role id and the Kazoo ids again inside the AuthenticateResult.
                val loginResult = getLoginManager().login(
                    LoginData(it.kazooAccountName, null, roleData.userName),
                    serverUrl,
                    sipServer,
                    true,
                    roleData.id,
                    false,
                    AuthenticateResult(
                        it.kazooAccountName, it.kazooAccountId, "ooma", it.kazooAccountId, it.kazooUserId
                    )
                )

                val webAuthCode = loginResult.webAuthCode
                // AUTH_CODE_OK gives Completed and AUTH_CODE_NO_CONNECTION gives IOError. Any
                // other code is turned into an error, together with its message, by
                // NetworkErrorFactory.
                return when {
                    webAuthCode == LoginResult.AUTH_CODE_OK -> RoleRegistrationState.Completed
                    webAuthCode == LoginResult.AUTH_CODE_NO_CONNECTION -> RoleRegistrationState.Failure(Error.IOError)
                    else -> RoleRegistrationState.Failure(
                        NetworkErrorFactory.create(loginResult.webAuthCode, loginResult.webAuthMessage)
                    )
                }
            }
        }
        // Reached when getKazooData succeeds with null data, because the let block then does not
        // run.
        return RoleRegistrationState.Failure(Error.IncorrectDataError)
    }

    fun cancelSsoLogin() {
        getLoginManager().logout()
    }

    suspend fun checkUser(email: String): Result<IamUserDomainModel> {
        return iamLoginRepository.checkUser(email)
    }

    /**
     * This is a prefix match, so a URL that adds a query or extra path after the configured
     * redirect URI still counts as a redirect.
     */
    fun isIdpRedirectUrl(url: String): Boolean {
        return url.startsWith(getConfigurationManager().configuration.iamRedirectUri)
    }

    /**
     * Returns true without logging out when there is no current account or it is inactive.
     * Otherwise it returns the result of logoutSilent with SWITCH_ROLE, and
     * completeRoleRegistration maps a false result to GenericError.
     */
    private suspend fun logoutFromCurrentAccount(): Boolean {
        val accountManager = getServiceManager().getManager("account") as IAccountManager
        val activeAccount = accountManager.currentAccount
        return if (activeAccount != null && activeAccount.isActive) {
            getLoginManager().logoutSilent(ILoginManager.LogoutType.SWITCH_ROLE)
        } else {
            true
        }
    }
}
