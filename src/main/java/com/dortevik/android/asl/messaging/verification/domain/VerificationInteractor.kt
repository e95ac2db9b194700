/*
 * Runs verification for whichever account is currently signed in, forwarding each call with that
 * account to VerificationManagerImpl. With no current account, a code request fails with a logout
 * error, and the queries return false or zero without reaching the manager. Calling
 * verificationPassed after a successful check marks the account verified and clears its request
 * timestamp and attempt count, which makes requesting a code available again.
 */
package com.dortevik.android.asl.messaging.verification.domain

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IAccountPreferencesManager
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.android.asl.models.AccountModel

class VerificationInteractor {
    /**
     * Each of these getters looks its manager up in ServiceManager again on every access, and the
     * unchecked cast throws if the registered object has another type.
     */
    private val configurationManager: IConfigurationManager
        get() = ServiceManager.getInstance().getManager("configuration") as IConfigurationManager
    private val accountPreferencesManager: IAccountPreferencesManager
        get() = ServiceManager.getInstance().getManager("account_prefs") as IAccountPreferencesManager
    private val accountManager: IAccountManager
        get() = ServiceManager.getInstance().getManager("account") as IAccountManager
    private val currentAccount: AccountModel?
        get() = accountManager.currentAccount
    private val verificationManager
        get() = ServiceManager.getInstance().getManagerV2("verification_manager") as VerificationManagerImpl

    /**
     * The manager is never called when no account is signed in.
     */
    suspend fun requestVerificationCode(): Result<Unit> {
        return currentAccount?.let {
            verificationManager.requestVerificationCode(it)
        } ?: Result.Failure(Error.LogoutError)
    }

    /**
     * This call is not tied to an account, and its result is passed through unchanged, so the
     * caller must call verificationPassed itself on success.
     */
    suspend fun verifyCode(code: String): Result<Unit> {
        return verificationManager.verifyCode(code)
    }

    /**
     * This returns true only when the stored timestamp is 0.
     */
    fun isRequestingCodeAvailable(): Boolean {
        return currentAccount?.let {
            verificationManager.isRequestingCodeAvailable(it)
        } ?: false
    }

    fun isVerificationPassed(): Boolean {
        return currentAccount?.let {
            verificationManager.isVerificationPassed(it)
        } ?: false
    }

    // An unknown MFA flag is reported as enabled
    fun getMfaFlag(): Result<Boolean?> {
        if (needRequestMfaFlag()) {
            return Result.Success(true)
        }
        // Reached only with a known flag, so a false flag returns Success(false).
        return Result.Success(configurationManager.configuration?.isMfaEnabled)
    }

    /**
     * This returns true when either the configuration or its isMfaEnabled value is null.
     */
    private fun needRequestMfaFlag(): Boolean {
        val mfaFlag = configurationManager.configuration?.isMfaEnabled
        return mfaFlag == null
    }

    /**
     * All three writes go to the same account, and a timestamp of 0 reopens requesting.
     */
    fun verificationPassed() {
        currentAccount?.let {
            verificationManager.saveVerificationPassed(true, it)
            verificationManager.saveLastRequestCodeTimestamp(0L, it)
            verificationManager.saveAttemptsCount(0, it)
        }
    }

    fun resetLastRequestCodeTimestamp() {
        currentAccount?.let {
            verificationManager.saveLastRequestCodeTimestamp(0, it)
        }
    }

    /**
     * A return of 0 means either that no account is signed in or that no request is outstanding.
     */
    fun getLastRequestCodeTimestamp(): Long {
        return currentAccount?.let {
            verificationManager.getLastRequestCodeTimestamp(it)
        } ?: 0L
    }

    fun getAttemptsCount(): Int {
        return currentAccount?.let {
            verificationManager.getAttemptsCount(it)
        } ?: 0
    }
}
