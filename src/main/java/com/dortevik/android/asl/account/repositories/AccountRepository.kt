/*
 * Passes a password change straight to the account API and returns its Result unchanged, adding no
 * error handling.
 */
package com.dortevik.android.asl.account.repositories

import com.dortevik.android.asl.account.apis.AccountAPI
import com.dortevik.android.asl.errorhandling.domain.Result

class AccountRepository(val accountAPI: AccountAPI) {

    suspend fun updatePassword(accountId: String, ownerId: String, newPassword: String): Result<Void> =
        accountAPI.changePassword(accountId, ownerId, newPassword)

}
