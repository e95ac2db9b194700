/*
 * Refreshes an expired API access token or IAM token when a request fails with it, and lets other
 * code know when the access token changes. The two synchronized entry points first check that the
 * caller's token still matches the stored one, so several callers holding the same stale token
 * cause only one refresh. Both paths go through one blocking runner that calls the login manager,
 * logs the result and rethrows any failure. A 401 also logs out an active session, and a
 * successful access-token refresh is emitted on the shared flow.
 */
package com.dortevik.android.asl.login.managers

import com.dortevik.android.asl.managers.ApiTokenStore
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.android.asl.managers.interfaces.ILoginManager
import com.dortevik.android.asl.managers.interfaces.IManager
import com.dortevik.android.asl.network.exceptions.Network401Exception
import com.dortevik.android.asl.network.exceptions.NetworkException
import com.dortevik.jcc.types.CLTypes.GaAction
import com.dortevik.jcc.types.CLTypes.GaCategory
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.runBlocking

class AccessTokenManager : IManager {
    private val loggerManager = ServiceManager.getInstance().getManager("logger") as ILoggerManager
    private val loginManager = ServiceManager.getInstance().getManager("login") as ILoginManager

    /**
     * Built with no replay and no buffer, so emit suspends until every current collector takes the
     * value. A value emitted with no collectors is lost, and later collectors never see past
     * refreshes.
     */
    private val _updateTokenFlow = MutableSharedFlow<Unit>()

    val updateTokenFlow = _updateTokenFlow as Flow<Unit>

    @Synchronized
    @Throws(IOException::class, NetworkException::class, InterruptedException::class)
    fun updateTokenIfNeeded(requestToken: String?) {
        val accessToken = ApiTokenStore.getAccessToken()
        // Only refresh when the request was made with the current access token.
        if (accessToken != requestToken) return
        updateToken()
    }

    @Synchronized
    @Throws(NetworkException::class, IOException::class, InterruptedException::class)
    fun updateIamTokenIfNeeded(iamAccessToken: String?) {
        // With no IAM tokens stored, the left side is null, so a refresh runs only if the caller
        // also passed null.
        if (ApiTokenStore.getIamTokens()?.accessToken != iamAccessToken) return
        updateIamToken()
    }

    @Throws(IOException::class, NetworkException::class, InterruptedException::class)
    private fun updateToken() {
        runUpdateTokenTask {
            loginManager.reauthenticate()
            // Reached only if reauthenticate returns normally. Because emit can suspend waiting
            // for collectors, the lock stays held until they receive it.
            _updateTokenFlow.emit(Unit)
        }
    }

    @Throws(IOException::class, NetworkException::class, InterruptedException::class)
    private fun updateIamToken() {
        runUpdateTokenTask {
            // Unlike the access-token path, nothing is emitted on updateTokenFlow here.
            loginManager.updateIamToken()
        }
    }

    @Throws(NetworkException::class, IOException::class, InterruptedException::class)
    private fun runUpdateTokenTask(updateTokenTask: suspend () -> Unit) {
        loggerManager.logCSLEventRuntimeWarning("Access token appears to be expired. Trying to refresh.")

        try {
            // Blocks the calling thread, which still holds the monitor, until the task finishes or
            // throws.
            runBlocking {
                updateTokenTask()
            }

            loggerManager.logCSLEventRuntimeWarning("Access token refreshed successfully.")
            loggerManager.logCSLEventUIEvent(
                GaCategory.GA_CAT_AUTO_LOGIN,
                GaAction.GA_AUTOLOGIN
            )
        } catch (e: Network401Exception) {
            // Checked first, so a 401 takes the logout branch instead of the generic network
            // branch below.
            loggerManager.logCSLEventUIEvent(
                GaCategory.GA_CAT_AUTO_LOGIN,
                GaAction.GA_USER_LOGIN_LOGIN_FAILURE
            )
            // If the user is getting a 401 error here, then they've been logged out and
            // should be logged out in the app.
            loggerManager.logCSLEventRuntimeWarning(
                "Access token refresh failed with 401 Unauthorized error. App should log user out."
            )
            // The check keeps a refresh that fails after the session has already ended from
            // logging out a second time.
            if (loginManager.isUserSessionActive) {
                loginManager.logout(ILoginManager.LogoutType.AUTO)
            }

            // Rethrown after logout so the failing request still sees the error.
            throw e
        } catch (e: NetworkException) {
            // In this case, we're not sure if something failed in re-authentication or
            // normal networking, so we should just log a warning and rethrow.
            loggerManager.logCSLEventRuntimeWarning("Access token refresh failed with network or IO error.")

            loggerManager.logCSLEventUIEvent(
                GaCategory.GA_CAT_AUTO_LOGIN,
                GaAction.GA_USER_LOGIN_LOGIN_FAILURE
            )

            throw e
        } catch (e: IOException) {
            // In this case, we're not sure if something failed in re-authentication or
            // normal networking, so we should just log a warning and rethrow.
            loggerManager.logCSLEventRuntimeWarning("Access token refresh failed with network or IO error.")

            loggerManager.logCSLEventUIEvent(
                GaCategory.GA_CAT_AUTO_LOGIN,
                GaAction.GA_USER_LOGIN_LOGIN_FAILURE
            )

            throw e
        }
    }


    override fun onCleared() {}
}
