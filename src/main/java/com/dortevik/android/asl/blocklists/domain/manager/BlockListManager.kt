package com.dortevik.android.asl.blocklists.domain.manager

import com.dortevik.android.asl.base.account.AccountProperties
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.interfaces.IManager
import kotlinx.coroutines.flow.StateFlow

/**
 * Holds the account's blocked numbers and edits the default block list on the server.
 */
interface BlockListManager : IManager {

    /**
     * The last numbers read from or written to the server; empty until the first load.
     */
    fun getBlockedNumbers(): StateFlow<List<String>>

    /**
     * The held numbers once loaded; the first call loads them from the server.
     */
    suspend fun getBlockedNumbers(accountProperties: AccountProperties): Result<List<String>>

    /**
     * Always reads the block list from the server.
     */
    suspend fun updateBlockList(accountProperties: AccountProperties): Result<List<String>>

    suspend fun addNumbersToBlockList(accountProperties: AccountProperties, numbers: List<String>): Result<Unit>

    /**
     * Numbers are matched against the held ones in E.164 form and in the country form built with
     * countryCode, so a number given in another format still removes its stored entry.
     */
    suspend fun removeNumbersFromBlockList(
        accountProperties: AccountProperties,
        numbers: List<String>,
        countryCode: String
    ): Result<Unit>

    fun isBlockedNumber(number: String, countryCode: String): Boolean
}
