/*
 * Exposes block-list operations, gating each one on feature flags from the feature-manager
 * observer and on the current account's properties before delegating to the block-list manager.
 * Reads need only the block-lists flag, while adds and removes also need the shared-list edit
 * flag. The flags are checked before the account, so a disabled feature reports
 * UnavailableFeatureError even when logged out. Creating an instance starts a background load of
 * the blocked numbers in its own IO scope, which onCleared cancels.
 */
package com.dortevik.android.asl.blocklists.domain.interactor

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.base.account.getAccountProperties
import com.dortevik.android.asl.blocklists.domain.manager.BlockListManager
import com.dortevik.android.asl.contacts.domain.extension.ExtensionManager
import com.dortevik.android.asl.contacts.domain.shared.SharedContactsManager
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.android.asl.managers.interfaces.IFeatureManagerObserver
import com.dortevik.android.asl.models.AccountModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class BlockListInteractor() {

    val isBlockListEnabled: Flow<Boolean> = featureManagerObserver
        .isBlockListsEnabled()

    /**
     * Emits true only while both the block-lists and shared-list edit flags are on, and is
     * recomputed whenever either flag emits.
     */
    val canEditBlockList: Flow<Boolean> = combine(
        featureManagerObserver.isBlockListsEnabled(),
        featureManagerObserver.isSharedListEditEnabled()
    ) { blockListEnabled, sharedListEnabled ->
        blockListEnabled && sharedListEnabled
    }

    /**
     * With the feature flag off this emits an empty list, even if the manager still holds numbers.
     */
    val blockedNumbers: Flow<List<String>> = combine(
        featureManagerObserver.isBlockListsEnabled(),
        blockListManager.getBlockedNumbers()
    ) { isEnabled, numbers ->
        if (isEnabled) numbers else emptyList()
    }

    /**
     * Must stay declared above the init block: properties initialize in order, so moving it below
     * would leave it null when init launches the load.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO)

    /**
     * Reads the flag's current value once for the suspend guards below; unlike isBlockListEnabled,
     * it does not follow later changes.
     */
    val blockListEnabled: Boolean
        get() = featureManagerObserver.isBlockListsEnabled().value

    init {
        // The returned Result is discarded, so a disabled feature or a missing account at
        // construction produces no visible error.
        coroutineScope.launch {
            // Load the blocked numbers once on creation
            getBlockedNumbers()
        }
    }

    fun canEditBlockListNow(): Boolean {
        return featureManagerObserver.isBlockListsEnabled().value &&
            featureManagerObserver.isSharedListEditEnabled().value
    }

    /**
     * Each getter below looks up its manager again on every access and casts the result, so a
     * wrongly registered manager only fails when it is first used.
     */
    private val serviceManager: ServiceManager
        get() = ServiceManager.getInstance()

    private val accountManager: IAccountManager
        get() = serviceManager.getManager("account") as IAccountManager

    private val blockListManager: BlockListManager
        get() = serviceManager.getManagerV2("block_list") as BlockListManager

    private val featureManagerObserver: IFeatureManagerObserver
        get() = serviceManager.getManagerV2("feature_manager") as IFeatureManagerObserver

    private val extensionManager: ExtensionManager
        get() = serviceManager.getManager("extension_manager") as ExtensionManager

    private val sharedContactsManager: SharedContactsManager
        get() = serviceManager.getManagerV2("shared_contacts_manager") as SharedContactsManager

    private val configurationManager: IConfigurationManager
        get() = serviceManager.getManager("configuration") as IConfigurationManager

    private val currentAccount: AccountModel
        get() = accountManager.currentAccount

    private val currentCountryCode: String
        get() = configurationManager.configuration.currentCountryCode

    suspend fun getBlockedNumbers(): Result<List<String>> {
        if (!blockListEnabled) {
            return Result.Failure(Error.UnavailableFeatureError)
        }
        // A null from getAccountProperties is treated as a logged-out state.
        val currentAccount = currentAccount.getAccountProperties() ?: return Result.Failure(Error.LogoutError)
        return blockListManager.getBlockedNumbers(currentAccount)
    }

    suspend fun updateBlockedNumbers(): Result<List<String>> {
        if (!blockListEnabled) {
            return Result.Failure(Error.UnavailableFeatureError)
        }
        val currentAccount = currentAccount.getAccountProperties() ?: return Result.Failure(Error.LogoutError)
        // Uses the same guards as getBlockedNumbers but delegates to updateBlockList.
        return blockListManager.updateBlockList(currentAccount)
    }

    suspend fun addNumberToBlockList(number: String): Result<Unit> {
        return addNumbersToBlockList(listOf(number))
    }

    suspend fun addNumbersToBlockList(numbers: List<String>): Result<Unit> {
        if (!canEditBlockListNow()) {
            return Result.Failure(Error.UnavailableFeatureError)
        }
        val currentAccount = currentAccount.getAccountProperties() ?: return Result.Failure(Error.LogoutError)
        return blockListManager.addNumbersToBlockList(currentAccount, numbers)
    }

    suspend fun removeNumbersFromBlockList(numbers: List<String>): Result<Unit> {
        if (!canEditBlockListNow()) {
            return Result.Failure(Error.UnavailableFeatureError)
        }
        val currentAccount = currentAccount.getAccountProperties() ?: return Result.Failure(Error.LogoutError)
        // Unlike the add path, removal also passes the current country code to the manager.
        return blockListManager.removeNumbersFromBlockList(currentAccount, numbers, currentCountryCode)
    }

    /**
     * Runs the checks in priority order and returns the first reason that applies. The lazy
     * wrappers mean the shared lookup runs only for a number that is not already blocked, and the
     * company lookup only for one that is neither blocked nor shared. For example, an already
     * blocked number returns ALREADY_BLOCKED_ERROR without querying either the shared-contacts
     * manager or the extension manager.
     */
    fun canBeBlocked(number: String): AbilityToBlock {
        val isBlockedNumber = blockListManager.isBlockedNumber(number, currentCountryCode)
        val isSharedNumber = lazy { sharedContactsManager.isSharedNumber(number) }
        val isCompanyNumber = lazy { extensionManager.isCompanyNumber(number) }

        return if (isBlockedNumber) {
            AbilityToBlock.NotAllowed(AddToBlockListError.ALREADY_BLOCKED_ERROR)
        } else if (canBeBlockedBySharedNumber(isSharedNumber)) {
            AbilityToBlock.NotAllowed(AddToBlockListError.SHARED_NUMBER_ERROR)
        } else if (canBeBlockedByCompanyNumber(isCompanyNumber)) {
            AbilityToBlock.NotAllowed(AddToBlockListError.COMPANY_NUMBER_ERROR)
        } else {
            AbilityToBlock.Allowed
        }
    }

    private fun canBeBlockedBySharedNumber(isSharedNumber: Lazy<Boolean>) =
        isSharedNumber.value

    private fun canBeBlockedByCompanyNumber(isCompanyNumber: Lazy<Boolean>) =
        isCompanyNumber.value

    fun onCleared() {
        // Stops the creation-time load if it is still running; after this, the scope cannot launch
        // new work.
        coroutineScope.cancel()
    }
}
