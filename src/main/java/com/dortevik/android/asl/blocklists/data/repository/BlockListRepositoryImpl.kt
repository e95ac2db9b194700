/*
 * Implements the block-list repository over a data source, mapping web responses to
 * BlockListDomainModel and wrapping each outcome in Result. Reading first lists the account's
 * block lists, picks the one named Default Blacklist, then fetches its numbers. Adding and
 * removing build a numbers map and share one update path. Any exception becomes a Failure through
 * ExceptionHandler, and a missing default list or numbers map becomes IncorrectDataError.
 */
package com.dortevik.android.asl.blocklists.data.repository

import com.google.gson.JsonObject
import com.dortevik.android.asl.base.account.AccountProperties
import com.dortevik.android.asl.blocklists.data.source.BlockListDataSource
import com.dortevik.android.asl.blocklists.data.webapi.models.BlockListsResponse
import com.dortevik.android.asl.blocklists.data.webapi.models.BlockedNumbersWebModel
import com.dortevik.android.asl.blocklists.domain.BlockListRepository
import com.dortevik.android.asl.blocklists.domain.models.BlockListDomainModel
import com.dortevik.android.asl.errorhandling.data.ExceptionHandler
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result

class BlockListRepositoryImpl(
    private val dataSource: BlockListDataSource
) : BlockListRepository {

    override suspend fun getBlockList(accountProperties: AccountProperties): Result<BlockListDomainModel> {
        return try {
            val allBlockLists = dataSource.getBlockLists(accountProperties.accountId)
            // The two requests run in sequence because the second needs the id found in the first;
            // with no matching list the method ends here with IncorrectDataError and skips the
            // second request.
            val defaultBlockListId = findDefaultBlockList(allBlockLists)
                ?: return Result.Failure(Error.IncorrectDataError)
            val result = dataSource.getBlockList(accountProperties.accountId, defaultBlockListId)
            val blockedNumbers = result.data?.numbers ?: return Result.Failure(Error.IncorrectDataError)

            // Only the keys of the numbers map become the blocked numbers and the values are
            // ignored, e.g. a map with keys "100" and "200" yields ["100", "200"].
            val model = BlockListDomainModel(
                blockedNumbers = blockedNumbers.keys.toList(),
                blockListId = defaultBlockListId
            )
            Result.Success(model)
        } catch (e: Exception) {
            Result.Failure(ExceptionHandler.handle(e))
        }
    }

    override suspend fun addNumbersToBlockList(
        accountProperties: AccountProperties,
        blockListId: String,
        numbers: List<String>
    ): Result<BlockListDomainModel> {
        val addModel = createAddNumbersModel(numbers)
        return changeNumbersInBlockList(
            accountProperties = accountProperties,
            blockListId = blockListId,
            numbersModel = addModel
        )
    }

    override suspend fun removeNumbersFromBlockList(
        accountProperties: AccountProperties,
        blockListId: String,
        numbers: List<String>
    ): Result<BlockListDomainModel> {
        val removeModel = createRemoveNumbersModel(numbers)
        return changeNumbersInBlockList(
            accountProperties = accountProperties,
            blockListId = blockListId,
            numbersModel = removeModel
        )
    }

    /**
     * The returned model is built from the numbers map in the response, not from the requested
     * numbers, and keeps the caller's blockListId.
     */
    private suspend fun changeNumbersInBlockList(
        accountProperties: AccountProperties,
        blockListId: String,
        numbersModel: BlockedNumbersWebModel
    ): Result<BlockListDomainModel> {
        return try {
            val result = dataSource.changeNumbersInBlockList(
                accountId = accountProperties.accountId,
                blockListId = blockListId,
                numbersModel = numbersModel
            )
            val blockedNumbers = result.data?.numbers ?: return Result.Failure(Error.IncorrectDataError)

            val model = BlockListDomainModel(
                blockedNumbers = blockedNumbers.keys.toList(),
                blockListId = blockListId
            )
            Result.Success(model)
        } catch (e: Exception) {
            Result.Failure(ExceptionHandler.handle(e))
        }
    }

    private fun findDefaultBlockList(blockListsResponse: BlockListsResponse?): String? {
        val lists = blockListsResponse?.data ?: return null
        // The name match ignores case, so "default blacklist" also matches; if several lists
        // match, the first in response order wins.
        val defaultList = lists.firstOrNull { it.name.equals(DEFAULT_BLACKLIST, ignoreCase = true) }
        return defaultList?.id
    }

    private fun createAddNumbersModel(numbers: List<String>): BlockedNumbersWebModel {
        // Each number becomes a key with an empty JsonObject value; associateWith keeps one key
        // per distinct number, so ["100", "100"] sends a single entry.
        val mapEntries = numbers.associateWith { JsonObject() }
        return BlockedNumbersWebModel(
            data = BlockedNumbersWebModel.Data(numbers = mapEntries)
        )
    }

    /**
     * Same shape as the add model except that each number maps to null instead of an empty object,
     * which is the only difference between the two models.
     */
    private fun createRemoveNumbersModel(numbers: List<String>): BlockedNumbersWebModel {
        return BlockedNumbersWebModel(
            data = BlockedNumbersWebModel.Data(
                numbers = numbers.associateWith { null }
            )
        )
    }

    companion object {
        private const val DEFAULT_BLACKLIST = "Default Blacklist"
    }
}
