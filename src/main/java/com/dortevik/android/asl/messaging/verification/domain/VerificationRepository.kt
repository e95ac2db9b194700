/*
 * Defines the persistence and network contract behind VerificationManagerImpl. It covers
 * per-account stored flags, timestamps and counters, plus two suspending calls that take no
 * account and return a Result.
 */
package com.dortevik.android.asl.messaging.verification.domain

import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.models.AccountModel

interface VerificationRepository {
    fun saveVerificationPassed(isPassed: Boolean, account: AccountModel)
    fun saveLastRequestCodeTimestamp(timestamp: Long, account: AccountModel)
    fun saveAttemptsCount(count: Int, account: AccountModel)

    fun getAttemptsCount(account: AccountModel): Int
    fun getLastRequestCodeTimestamp(account: AccountModel): Long
    fun isVerificationPassed(account: AccountModel): Boolean

    suspend fun requestVerificationCode(): Result<Unit>
    suspend fun verifyCode(code: String): Result<Unit>
}
