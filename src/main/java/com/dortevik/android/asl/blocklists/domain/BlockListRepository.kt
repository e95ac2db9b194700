/*
 * Server operations on the account's block list. Each one returns a Result with the list model.
 * Edits need a block list id, which comes from a list read earlier through getBlockList.
 */
package com.dortevik.android.asl.blocklists.domain

import com.dortevik.android.asl.base.account.AccountProperties
import com.dortevik.android.asl.blocklists.domain.models.BlockListDomainModel
import com.dortevik.android.asl.errorhandling.domain.Result

/**
 * Reads and edits the account's default block list on the server.
 */
interface BlockListRepository {

    suspend fun getBlockList(accountProperties: AccountProperties): Result<BlockListDomainModel>

    suspend fun addNumbersToBlockList(
        accountProperties: AccountProperties,
        blockListId: String,
        numbers: List<String>
    ): Result<BlockListDomainModel>

    /**
     * BlockListManagerImpl caches the model this returns as the list after the edit.
     */
    suspend fun removeNumbersFromBlockList(
        accountProperties: AccountProperties,
        blockListId: String,
        numbers: List<String>
    ): Result<BlockListDomainModel>
}
