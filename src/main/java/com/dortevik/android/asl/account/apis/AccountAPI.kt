package com.dortevik.android.asl.account.apis

import com.dortevik.android.asl.errorhandling.domain.Result

/**
 * Account operations on the web API.
 */
interface AccountAPI {
    /**
     * Sets a new password for the user [userId] of account [accountId]. Failures come back as
     * [Result.Failure], never as exceptions.
     */
    suspend fun changePassword(accountId: String, userId: String, password: String): Result<Void>
}
