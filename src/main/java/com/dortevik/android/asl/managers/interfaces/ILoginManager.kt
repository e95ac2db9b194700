/*
 * Declares login, logout and session upkeep: session state flags, two login forms, blocking and
 * suspending logout, token refresh and reauthentication. Both logout functions take a LogoutType
 * and default to NORMAL.
 */
package com.dortevik.android.asl.managers.interfaces

import com.dortevik.android.asl.models.LoginData
import com.dortevik.android.asl.models.LoginResult
import com.dortevik.android.asl.models.webapi.AuthenticateResult

interface ILoginManager {

    val isLoggedInCompletely: Boolean
    val isUserSessionActive: Boolean
    val isUserSessionValid: Boolean
    val isReloginRequired: Boolean
    /**
     * This blocking form needs a ready AuthenticateResult and also accepts an SSO flag and an
     * optional role ID. The suspending form below takes only credentials and servers.
     */
    fun login(loginData: LoginData, webServer: String, sipServer: String, isSso: Boolean = false, roleId: Long? = null, needToRegisterPush: Boolean, authenticateResult: AuthenticateResult): LoginResult

    suspend fun login(credentials: LoginData, webServer: String, sipServer: String, needToRegisterPush: Boolean = false): LoginResult

    fun logout(type: LogoutType = LogoutType.NORMAL)
    /**
     * Unlike logout, this suspends and returns a Boolean result.
     */
    suspend fun logoutSilent(type: LogoutType = LogoutType.NORMAL): Boolean

    suspend fun updateIamToken()
    fun invalidateCurrentSession()
    suspend fun reauthenticate()

    enum class LogoutType {
        NORMAL,
        AUTO,
        ENCRYPTION_FAIL,
        EMERGENCY,
        SWITCH_ROLE,
    }
}
