package com.dortevik.android.asl.calling

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.contacts.domain.extension.ExtensionManager
import com.dortevik.android.asl.contacts.domain.extension.getExtensions
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.directnumbers.models.DirectNumbersDomainModel
import com.dortevik.android.asl.managers.interfaces.IAccountPreferencesManager
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.android.asl.managers.interfaces.IFeatureManagerObserver
import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.webapi.AdvancedModel
import com.dortevik.android.asl.utils.AbsPhoneNumberFormatter
import com.dortevik.android.asl.utils.PhoneNumberFormatter
import com.dortevik.jcc.types.CLTypes
import kotlinx.coroutines.flow.Flow

/**
 * ServiceManager is captured once at construction, while each manager below is fetched from it
 * again on every access.
 */
class CallingSettingsInteractor {
    private val serviceManager: ServiceManager = ServiceManager.getInstance()

    private val loggerManager: ILoggerManager
        get() = serviceManager.getManager("logger") as ILoggerManager
    private val accountManager: IAccountManager
        get() = serviceManager.getManager("account") as IAccountManager
    private val accountPreferencesManager: IAccountPreferencesManager
        get() = serviceManager.getManager("account_prefs") as IAccountPreferencesManager
    private val configManager: IConfigurationManager
        get() = serviceManager.getManager("configuration") as IConfigurationManager

    private val currentAccount: AccountModel?
        get() = accountManager.currentAccount
    private val featureManagerObserver: IFeatureManagerObserver
        get() = serviceManager.getManagerV2("feature_manager") as IFeatureManagerObserver
    private val extensionManager: ExtensionManager
        get() = serviceManager.getManager("extension_manager") as ExtensionManager

    fun isIsolatedExtensionEnabled(): Boolean = configManager.configuration.isIsolatedExtensionEnabled

    fun getDirectNumbers(): Result<DirectNumbersDomainModel> = accountManager.getDirectNumbers()

    /**
     * Returns LogoutError when no account is signed in; otherwise the preferences manager's result
     * is passed through unchanged.
     */
    fun getAccountName(): Result<String> {
        val currentAccount = currentAccount
            ?: return Result.Failure(Error.LogoutError)
        return accountPreferencesManager.getAccountName(currentAccount)
    }

    fun getAdvancedPreferences(): AdvancedModel = accountPreferencesManager.advancedPreferences

    fun logEvent(screenName: CLTypes.OomaScreen) = loggerManager.logCSLEventUIView(screenName)

    val cellularModeEnableFlow: Flow<Boolean> get() = featureManagerObserver.isCellularEnabled

    /**
     * Empty string rather than null when no account is signed in.
     */
    fun getAccountNumber(): String = currentAccount?.login ?: ""

    /**
     * Null when no extension in the current list matches the account's extension, for example
     * while the list is still empty.
     */
    fun getProfileName(): String? {
        val extensionsList = extensionManager.extensionsState.value
            .getExtensions()

        val currentUserExtensionId = currentAccount?.extension

        val currentUserExtension = extensionsList.find { it.extension == currentUserExtensionId }

        return currentUserExtension?.name
    }

    /**
     * The caller ID is converted to the COUNTRY number format before it is stored, so callers can
     * pass it in any format the formatter accepts.
     */
    fun saveCallerIdPreference(callerId: String, isBlocked: Boolean): Result<AdvancedModel> {
        val formatted = PhoneNumberFormatter.getNumberInFormat(
            callerId,
            AbsPhoneNumberFormatter.NumberFormat.COUNTRY
        )
        return accountPreferencesManager.updateOutgoingCallerId(formatted, isBlocked)
    }
}
