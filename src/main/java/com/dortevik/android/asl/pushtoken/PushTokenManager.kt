/*
 * Manages push token registration through a PushTokenAPI. Registration and verification run as
 * fire-and-forget coroutines in an IO scope that this manager owns. Unregistration blocks the
 * caller until it finishes. Registration starts only when the API reports availability and the
 * login manager reports an active user session. onCleared cancels the scope, so coroutines
 * launched afterwards are cancelled at once, and then resets the API's registration states.
 */
package com.dortevik.android.asl.pushtoken

import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ILoginManager
import com.dortevik.android.asl.managers.interfaces.IManager
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.pushtoken.api.PushTokenAPI

import android.util.Log

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

internal open class PushTokenManager(
    private val pushTokenAPI: PushTokenAPI,
) : IManager {

    /**
     * This handler logs every exception from launched coroutines. SupervisorJob keeps one
     * failed job from cancelling the others.
     */
    val handler: CoroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        Log.e(LOG_TAG, "Push token coroutine failed", throwable)
    }
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO + handler)

    private val loginManager: ILoginManager
        get() = ServiceManager.getInstance().getManager("login") as ILoginManager

    fun isTokenRegistered(): Boolean = pushTokenAPI.isTokenRegistered()

    fun isRegistrationAvailable(): Boolean = pushTokenAPI.isTokenRegistrationAvailable()

    /**
     * Returns availability, not whether work was launched: if registration is available but the
     * session is inactive, it returns true and registers nothing.
     */
    fun updateTokenRegistration(account: AccountModel): Boolean {
        val isTokenRegistrationAvailable = pushTokenAPI.isTokenRegistrationAvailable()
        if (isTokenRegistrationAvailable && loginManager.isUserSessionActive) {
            coroutineScope.launch {
                // A null token from generateToken silently skips registration.
                pushTokenAPI.generateToken()?.let { pushTokenAPI.registerPushToken(it, account) }
            }
        }
        return isTokenRegistrationAvailable
    }

    fun cancelTokenRegistration(account: AccountModel) {
        // Nothing is unregistered unless the API reports a registered token.
        if (!isTokenRegistered()) return
        // runBlocking holds the calling thread until unregistering ends, and its exceptions reach
        // the caller instead of the scope's handler.
        runBlocking {
            pushTokenAPI.generateToken()?.let { pushToken ->
                pushTokenAPI.unregisterPushToken(pushToken, account)
            }
        }
    }

    fun verifyTokenRegistration() {
        coroutineScope.launch { pushTokenAPI.testTokenRegistration() }
    }

    /**
     * The scope is cancelled before states are reset, so in-flight registration jobs are told to
     * stop first.
     */
    override fun onCleared() {
        coroutineScope.cancel()
        pushTokenAPI.resetTokenRegistrationStates()
    }

    companion object {
        const val LOG_TAG = "PushTokenManager:"
    }
}
