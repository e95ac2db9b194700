/*
 * Wraps a VerificationRepository and adds bookkeeping around code requests. Each request stores
 * the current time as the account's last request timestamp and raises its attempt count, unless
 * the repository reports an IOError. A stored timestamp of 0 means no request is outstanding, and
 * isRequestingCodeAvailable is derived from that value alone.
 */
package com.dortevik.android.asl.messaging.verification.domain

import android.os.SystemClock
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.interfaces.IManager
import com.dortevik.android.asl.models.AccountModel

class VerificationManagerImpl(
    private val verificationRepository: VerificationRepository
) : IManager {

    override fun onCleared() = Unit

    fun isRequestingCodeAvailable(account: AccountModel): Boolean {
        return getLastRequestCodeTimestamp(account) == 0L
    }

    fun saveAttemptsCount(count: Int, account: AccountModel) {
        verificationRepository.saveAttemptsCount(count, account)
    }

    fun saveVerificationPassed(isPassed: Boolean, account: AccountModel) {
        verificationRepository.saveVerificationPassed(isPassed, account)
    }

    fun saveLastRequestCodeTimestamp(timestamp: Long, account: AccountModel) {
        verificationRepository.saveLastRequestCodeTimestamp(timestamp, account)
    }

    fun getAttemptsCount(account: AccountModel): Int {
        return verificationRepository.getAttemptsCount(account)
    }

    fun getLastRequestCodeTimestamp(account: AccountModel): Long {
        return verificationRepository.getLastRequestCodeTimestamp(account)
    }

    fun isVerificationPassed(account: AccountModel): Boolean {
        return verificationRepository.isVerificationPassed(account)
    }

    suspend fun requestVerificationCode(account: AccountModel): Result<Unit> {
        val result = verificationRepository.requestVerificationCode()
        // Only an IOError skips the bookkeeping, so a Failure with any other error still records
        // the time and an attempt before it is returned.
        if (result is Result.Failure && result.error is Error.IOError) return result

        updateTimestamp(account)
        incrementAttemptsCount(account)
        return result
    }

    private fun updateTimestamp(account: AccountModel) {
        verificationRepository.saveLastRequestCodeTimestamp(getCurrentTime(), account)
    }

    /**
     * This counts milliseconds since boot rather than wall-clock time, so a stored value is
     * comparable only with this clock during the same boot, and any real reading is nonzero.
     */
    private fun getCurrentTime(): Long {
        return SystemClock.elapsedRealtime()
    }

    /**
     * The count is read and then written back, so a stored 2 becomes 3.
     */
    private fun incrementAttemptsCount(account: AccountModel) {
        saveAttemptsCount(getAttemptsCount(account) + 1, account)
    }

    suspend fun verifyCode(code: String): Result<Unit> {
        return verificationRepository.verifyCode(code)
    }
}
