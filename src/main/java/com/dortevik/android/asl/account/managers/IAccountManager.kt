package com.dortevik.android.asl.account.managers

import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.directnumbers.models.DirectNumbersDomainModel
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.network.exceptions.NetworkException
import java.io.IOException

interface IAccountManager {

    /**
     * Key names for the last active account's login and extension.
     */
    companion object {
        const val LAST_ACTIVE_ACCOUNT_LOGIN = "last_active_account_login"
        const val LAST_ACTIVE_ACCOUNT_EXTENSION = "last_active_account_extension"
    }

    fun getAllAccounts(): List<AccountModel>

    fun getAllAccountsWithoutCredentials(): List<AccountModel>

    fun getAccount(phoneNumber: String?, extension: String?): AccountModel?

    fun getCurrentAccount(): AccountModel?

    suspend fun updatePassword(newPassword: String): Result<Void>

    /**
     * Variant that takes explicit account and user ids along with the new password.
     */
    suspend fun updatePassword(newPassword: String, accountId: String, userId: String): Result<Void>

    fun updateCallingMode(callMode: AccountModel.CallMode)
    fun requestAccount()
    fun requestAccountFullCredentials()
    fun isAccountRequestInProgress(): Boolean
    fun getCurrentAccountSip(): AccountModel?
    fun getCurrentAccountFullCredentials(): AccountModel?
    fun setCurrentAccount(account: AccountModel)
    fun updateAccount(account: AccountModel): Boolean
    fun updateAccountFullCredentials(account: AccountModel): Boolean
    fun removeAccount(account: AccountModel): Boolean

    /**
     * Declared to throw IOException and NetworkException, so Java callers must handle them. Unlike
     * getDirectNumbers, it reports failure by throwing rather than through a Result.
     */
    @Throws(IOException::class, NetworkException::class)
    fun getOwnDirectNumbers(): ArrayList<String>

    /**
     * Requests the direct numbers list asynchronously.
     */
    fun getDirectNumbersAsync()

    /**
     * Returns direct number list only if it's previously stored in memory.
     */
    fun getDirectNumbersLocal(): DirectNumbersDomainModel?

    /**
     * Request direct numbers list and suspend until response will be received
     */
    suspend fun getDirectNumbers(): Result<DirectNumbersDomainModel>
}
