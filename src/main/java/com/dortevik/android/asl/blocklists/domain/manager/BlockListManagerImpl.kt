/*
 * Keeps the default block list in memory: blockList holds the last model read or returned by the
 * server, with its id and numbers, and blockedNumbersFlow publishes those numbers. Reads and edits
 * go through the repository under one mutex. Edits first need a list id, which means a load if
 * none is cached, and whatever list the server returns is then stored. Matching a number against
 * the block list uses the numbers already in memory, so it finds nothing until a load succeeds.
 * onCleared drops both, and the next call that needs the list loads it again.
 */
package com.dortevik.android.asl.blocklists.domain.manager

import com.dortevik.android.asl.base.account.AccountProperties
import com.dortevik.android.asl.blocklists.domain.BlockListRepository
import com.dortevik.android.asl.blocklists.domain.models.BlockListDomainModel
import com.dortevik.android.asl.contacts.domain.NormalizedNumbersFormatUtils
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class BlockListManagerImpl(
    private val repository: BlockListRepository
) : BlockListManager {

    /**
     * Starts empty and changes only in store and onCleared.
     */
    private val blockedNumbersFlow = MutableStateFlow<List<String>>(emptyList())

    /**
     * The list last loaded from the server; null until a load succeeds. Its id is needed for edits.
     */
    @Volatile
    private var blockList: BlockListDomainModel? = null

    /**
     * Serializes server reads and edits, so the cache follows responses in the order the requests
     * were made. The Mutex is not reentrant, so updateBlockList must not be called while it is
     * held.
     */
    private val mutex = Mutex()

    override fun getBlockedNumbers(): StateFlow<List<String>> = blockedNumbersFlow

    override suspend fun getBlockedNumbers(accountProperties: AccountProperties): Result<List<String>> {
        // A cached list is returned as it is, with no request to the server.
        blockList?.let { return Result.Success(it.blockedNumbers) }
        return updateBlockList(accountProperties)
    }

    override suspend fun updateBlockList(accountProperties: AccountProperties): Result<List<String>> =
        mutex.withLock {
            when (val result = repository.getBlockList(accountProperties)) {
                is Result.Success -> {
                    // A success with no data leaves the cache unchanged and reports a data error.
                    val model = result.data ?: return@withLock Result.Failure(Error.IncorrectDataError)
                    store(model)
                    Result.Success(model.blockedNumbers)
                }
                is Result.Failure -> Result.Failure(result.error)
            }
        }

    override suspend fun addNumbersToBlockList(
        accountProperties: AccountProperties,
        numbers: List<String>
    ): Result<Unit> {
        // The id lookup may call updateBlockList, which takes the mutex, so it has to run before
        // withLock.
        val blockListId = getBlockListId(accountProperties) ?: return loadFailure(accountProperties)
        // Numbers that map to the same E.164 string are sent only once.
        val toAdd = numbers.map { toStoredFormat(it) }.distinct()
        return mutex.withLock {
            repository.addNumbersToBlockList(accountProperties, blockListId, toAdd).toUnitResult()
        }
    }

    override suspend fun removeNumbersFromBlockList(
        accountProperties: AccountProperties,
        numbers: List<String>,
        countryCode: String
    ): Result<Unit> {
        val blockListId = getBlockListId(accountProperties) ?: return loadFailure(accountProperties)
        // The snapshot is taken outside the mutex. If no stored entry matches, the given numbers
        // are sent as they are: with stored ["+15551234567"] and given ["+15550000000"], the
        // request removes "+15550000000".
        val stored = blockedNumbersFlow.value
        // Every stored entry that matches one of the given numbers goes, in the form it is stored.
        val toRemove = stored.filter { storedNumber ->
            numbers.any { number ->
                storedNumber == number ||
                    NormalizedNumbersFormatUtils.isNumberContainedInTheList(number, listOf(storedNumber), countryCode)
            }
        }.ifEmpty { numbers }
        return mutex.withLock {
            repository.removeNumbersFromBlockList(accountProperties, blockListId, toRemove).toUnitResult()
        }
    }

    /**
     * Checks for an exact match first, then for a match after normalization; before any load the
     * list is empty and the answer is false.
     */
    override fun isBlockedNumber(number: String, countryCode: String): Boolean {
        val numbers = blockedNumbersFlow.value
        return numbers.contains(number) ||
            NormalizedNumbersFormatUtils.isNumberContainedInTheList(number, numbers, countryCode)
    }

    /**
     * Resetting blockList makes the next getBlockedNumbers or edit load from the server again.
     */
    override fun onCleared() {
        blockList = null
        blockedNumbersFlow.value = emptyList()
    }

    /**
     * After a failed reload this gives null, and loadFailure then makes one more request to find
     * out the error.
     */
    private suspend fun getBlockListId(accountProperties: AccountProperties): String? {
        blockList?.let { return it.blockListId }
        updateBlockList(accountProperties)
        return blockList?.blockListId
    }

    /**
     * Reloads to report why the list is missing; a successful reload without an id is bad data.
     */
    private suspend fun loadFailure(accountProperties: AccountProperties): Result<Unit> =
        when (val result = updateBlockList(accountProperties)) {
            is Result.Failure -> Result.Failure(result.error)
            is Result.Success -> Result.Failure(Error.IncorrectDataError)
        }

    /**
     * A success without data still gives Success(Unit) and keeps the previous cache.
     */
    private fun Result<BlockListDomainModel>.toUnitResult(): Result<Unit> = when (this) {
        is Result.Success -> {
            data?.let { store(it) }
            Result.Success(Unit)
        }
        is Result.Failure -> Result.Failure(error)
    }

    /**
     * The id and the published numbers are always replaced together.
     */
    private fun store(model: BlockListDomainModel) {
        blockList = model
        blockedNumbersFlow.value = model.blockedNumbers
    }

    /**
     * Numbers go to the server in E.164 form when the formatter can build it, else as given.
     */
    private fun toStoredFormat(number: String): String =
        NormalizedNumbersFormatUtils.getNumberInNormalizedFormat(number).ifEmpty { number }
}
