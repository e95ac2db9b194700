/*
 * Coordinates login, relogin and logout by looking up managers through ServiceManager by string
 * key. Each manager property repeats that lookup and cast on every access instead of caching the
 * result. Login and relogin both wrap loginManager.login so that loginInProgress is true only
 * while that call runs. After a login that returns web code 200, user presence refreshing starts,
 * and logout stops it again.
 */
package com.dortevik.android.asl.login.interactors

import android.text.TextUtils
import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ICallManager
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.android.asl.managers.interfaces.ILoginManager
import com.dortevik.android.asl.managers.interfaces.UserPresenceManager
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.LoginData
import com.dortevik.android.asl.models.LoginResult
import com.dortevik.android.asl.utils.ASLog
import java.net.HttpURLConnection

class LoginInteractor {

    private val LOG_TAG = "LoginInteractor: "

    private val serviceManager: ServiceManager = ServiceManager.getInstance()
    /**
     * This is set only in login and relogin, and each finally block clears it even when the login
     * call throws.
     */
    var loginInProgress: Boolean = false
        private set
    val accountManager: IAccountManager
        get() = serviceManager.getManager("account") as IAccountManager

    private val loginManager: ILoginManager
        get() = serviceManager.getManager("login") as ILoginManager

    /**
     * Unlike the other managers, this one is fetched through getManagerV2.
     */
    private val userPresenceManager: UserPresenceManager
        get() = serviceManager.getManagerV2("mattermost_user_manager") as UserPresenceManager

    private val loggerManager: ILoggerManager
        get() = serviceManager.getManager("logger") as ILoggerManager

    val isLoggedIn: Boolean
        get() = loginManager.isUserSessionActive

    suspend fun login(userName: String?, password: String?, extension: String?): LoginResult {
        val loginData = LoginData(userName, password, extension)

        // Configuration is read fresh on each login, so server changes apply to the next attempt.
        var configuration =
            (ServiceManager.getInstance().getManager("configuration") as IConfigurationManager).configuration
        var host = configuration.server
        // Fall back to the default web server when none is configured
        if (TextUtils.isEmpty(host)) {
            host = "dev-server.example:8000/v2/"
        }
        var mediaServer = configuration.sipServer;

        loginInProgress = true
        // If loginManager.login throws, the exception propagates after the flag resets, which
        // skips both the presence start and the logging below.
        var loginResult = try {
            loginManager.login(loginData, host, mediaServer)
        } finally {
            loginInProgress = false
        }
        // A result with any other web code is still returned unchanged, but presence is not
        // refreshed.
        if (loginResult.webAuthCode == HttpURLConnection.HTTP_OK) {
            userPresenceManager.startRefreshingUserStatuses()
        }
        // This logs for every login that returns, whether or not it succeeded.
        loggerManager.logCSLEventRuntimeLoginStart()
        return loginResult
    }

    /**
     * This logs out only when the login manager reports the session invalid, and does nothing
     * otherwise.
     */
    fun logoutIfNeeded() {
        val isSessionValid = loginManager.isUserSessionValid
        if (!isSessionValid) {
            ASLog.d("${LOG_TAG}No active calls, session invalid, logout")
            logout()
        }
    }

    /**
     * The login manager logs out first, and status refreshing stops afterwards.
     */
    fun logout() {
        loginManager.logout()
        userPresenceManager.stopRefreshingUserStatuses()
    }

    /**
     * The result is false unless the session is active and both configuration and account exist.
     * With cell calling enabled, the call manager must be in inbound-and-outbound mode and
     * onboarding must be passed. Otherwise inbound, outbound and 911 must all be accepted. For
     * example, cell calling off with inbound and outbound accepted but 911 not accepted gives
     * false.
     */
    fun isCallingModeSet(): Boolean {
        var isCallingModeSet = false
        val isSessionActive = loginManager.isUserSessionActive
        if (isSessionActive) {
            val configuration =
                (ServiceManager.getInstance().getManager("configuration") as IConfigurationManager).configuration
            val account =
                (ServiceManager.getInstance().getManager("account") as IAccountManager).getCurrentAccount()

            if (configuration != null && account != null) {
                isCallingModeSet = configuration.isCellCallingModeEnabled
                if (isCallingModeSet) {
                    isCallingModeSet =
                        (serviceManager.getManager("call") as ICallManager).isInboundAndOutboundMode
                    if (isCallingModeSet) {
                        isCallingModeSet = account.isOnboardingPassed
                    }
                } else {
                    isCallingModeSet = account.isInboundAccepted
                    if (isCallingModeSet) {
                        isCallingModeSet = account.isOutboundAccepted

                        if (isCallingModeSet) {
                            isCallingModeSet = account.is911Accepted
                        }
                    }
                }
            }
        }
        return isCallingModeSet
    }

    /**
     * Returns false without logging in when no relogin is required, when there is no current
     * account, when the account is inactive, or when full credentials are missing.
     */
    suspend fun reloginCurrentUserIfNeeded(needToRegisterPush: Boolean): Boolean {
        if (!loginManager.isReloginRequired) {
            return false
        }
        val account: AccountModel? = accountManager.currentAccount
        if (account != null) {
            if (!account.isActive) {
                return false
            }
        } else {
            return false
        }
        val accountCredentials: AccountModel = accountManager.getCurrentAccountFullCredentials()
            ?: return false
        val mLoginData = LoginData(
            accountCredentials.login,
            accountCredentials.password,
            accountCredentials.extension
        )
        loginInProgress = true
        try {
            // The host comes from the stored account credentials rather than the configuration,
            // and needToRegisterPush is passed through.
            loginManager.login(mLoginData, accountCredentials.oomaUrl, accountCredentials.host, needToRegisterPush)
        } finally {
            loginInProgress = false
        }
        // True means only that a login call completed, because its result is not examined.
        return true
    }

    companion object {
        /**
         * A shared instance is created when the companion initializes, but the public constructor
         * still allows more instances.
         */
        val instance = LoginInteractor()
    }
}
