/*
 * Decides whether the current user may edit the shared contact list, and adds numbers to it. Two
 * flows combine the availability checker with manager state: one gates editing on the feature
 * flag, and the other exposes every shared contact number in normalized form. Adding a number
 * first checks the edit gate synchronously. It then needs account properties before it hands the
 * work to the shared contacts manager. canBeShared checks, in a fixed order of priority, the
 * reasons a number cannot be added.
 */
package com.dortevik.android.asl.bookcontacts.interactors.editsharedcontacts

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.base.account.getAccountProperties
import com.dortevik.android.asl.blocklists.domain.manager.BlockListManager
import com.dortevik.android.asl.bookcontacts.BookContactsAvailabilityChecker
import com.dortevik.android.asl.contacts.domain.NormalizedNumbersFormatUtils
import com.dortevik.android.asl.contacts.domain.extension.ExtensionManager
import com.dortevik.android.asl.contacts.domain.shared.SharedContactsManager
import com.dortevik.android.asl.contacts.domain.shared.contacts
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.android.asl.managers.interfaces.IFeatureManagerObserver
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.Contact
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class EditSharedContactsInteractor {

    private val serviceManager: ServiceManager
        get() = ServiceManager.getInstance()

    private val accountManager: IAccountManager
        get() = serviceManager.getManager("account") as IAccountManager

    private val extensionManager: ExtensionManager
        get() = serviceManager.getManager("extension_manager") as ExtensionManager

    private val sharedContactsManager: SharedContactsManager
        get() = serviceManager.getManagerV2("shared_contacts_manager") as SharedContactsManager

    private val blockListManager: BlockListManager
        get() = serviceManager.getManagerV2("block_list") as BlockListManager

    private val featureManagerObserver: IFeatureManagerObserver
        get() = serviceManager.getManagerV2("feature_manager") as IFeatureManagerObserver

    private val configurationManager: IConfigurationManager
        get() = serviceManager.getManager("configuration") as IConfigurationManager

    private val currentAccount: AccountModel?
        get() = accountManager.currentAccount

    private val currentCountryCode: String
        get() = configurationManager.configuration.currentCountryCode


    /**
     * Emits true only when both the feature flag and the availability checker agree. The checker
     * is evaluated again on each flag emission, not when its own result changes.
     */
    val canEditSharedContacts: Flow<Boolean> =
        featureManagerObserver
            .isSharedListEditEnabled()
            .map { BookContactsAvailabilityChecker.isAvailable() && it }

    val sharedNumbers: Flow<List<String>> =
        sharedContactsManager
            .getSharedContactsState()
            .map {
                // When the feature is unavailable, the flow emits an empty list rather than
                // stopping.
                if (BookContactsAvailabilityChecker.isAvailable()) {
                    // Collecting into a set removes duplicates. For example, two contacts holding
                    // the same number in different formats that normalize alike give one entry.
                    it.contacts
                        .flatMapTo(mutableSetOf()) { contact ->
                            contact.numbers.map { NormalizedNumbersFormatUtils.getNumberInNormalizedFormat(it) }
                        }.toList()
                } else {
                    emptyList()
                }
            }

    suspend fun addNumberToSharedContacts(
        number: String,
        contactName: String,
    ): Result<List<Contact.Shared>> {
        // Returns UnavailableFeatureError before the account is looked up or the manager is
        // called.
        if (!canEditSharedContactsNow()) {
            return Result.Failure(com.dortevik.android.asl.errorhandling.domain.Error.UnavailableFeatureError)
        }
        // A null result from getAccountProperties is reported as LogoutError.
        val accountProperties = getAccountProperties(currentAccount) ?: return Result.Failure(com.dortevik.android.asl.errorhandling.domain.Error.LogoutError)
        return sharedContactsManager.addNumberToSharedContacts(
            accountProperties = accountProperties,
            number = number,
            name = contactName,
        )
    }

    /**
     * Returns Allowed only when the number is not already shared, is not blocked for the
     * configured country code, and is not a company number.
     */
    fun canBeShared(number: String): AbilityToAddSharedContact {
        val isSharedNumber = sharedContactsManager.isSharedNumber(number)
        // Checked lazily so later lookups run only when the earlier checks pass
        val isBlocked by lazy { blockListManager.isBlockedNumber(number, currentCountryCode) }
        val isCompanyNumber by lazy { extensionManager.isCompanyNumber(number) }

        return when {
            // The order of the branches sets the priority. A number that is both already shared
            // and blocked reports ALREADY_SHARED_ERROR.
            isSharedNumber -> AbilityToAddSharedContact.NotAllowed(AddToSharedContactsError.ALREADY_SHARED_ERROR)
            isBlocked -> AbilityToAddSharedContact.NotAllowed(AddToSharedContactsError.BLOCKED_NUMBER_ERROR)
            isCompanyNumber -> AbilityToAddSharedContact.NotAllowed(AddToSharedContactsError.COMPANY_NUMBER_ERROR)
            else -> AbilityToAddSharedContact.Allowed
        }
    }

    fun isSharedContactName(name: String) = sharedContactsManager.isSharedContactName(name)

    /**
     * Synchronous counterpart of canEditSharedContacts. It reads the flag's current value instead
     * of collecting the flow, so callers outside a coroutine can use it.
     */
    fun canEditSharedContactsNow() =
        BookContactsAvailabilityChecker.isAvailable() && featureManagerObserver.isSharedListEditEnabled().value
}
