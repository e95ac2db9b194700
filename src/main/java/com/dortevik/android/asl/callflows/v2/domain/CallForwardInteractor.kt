/*
 * Carries call-forwarding actions from the UI to the call handling manager and turns its state
 * into display data. Each manager is looked up from the ServiceManager singleton every time it is
 * used. The two state-changing actions, selectForwardType and turnOffOfflineMode, share one
 * read-copy-save path. They take the latest model from the forwarding state flow, copy it with the
 * changed fields and save it for the current account. They return LogoutError when no account is
 * signed in and IncorrectDataError when no forwarding model has been loaded yet.
 */
package com.dortevik.android.asl.callflows.v2.domain

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.accountprefs.models.CallForwardDomainModel
import com.dortevik.android.asl.accountprefs.models.CallForwardDomainModel.CallForwardMode
import com.dortevik.android.asl.accountprefs.models.CallForwardDomainModel.CallForwardType
import com.dortevik.android.asl.contacts.domain.extension.ExtensionManager
import com.dortevik.android.asl.contacts.domain.extension.getExtensions
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.directnumbers.models.DirectNumbersDomainModel
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.Contact
import kotlinx.coroutines.flow.Flow

class CallForwardInteractor {
    /**
     * Not cached, so every call sees whatever instance ServiceManager holds at that moment.
     */
    private val serviceManager: ServiceManager
        get() = ServiceManager.getInstance()

    private val accountManager: IAccountManager
        get() = serviceManager.getManager("account") as IAccountManager

    private val extensionManager: ExtensionManager
        get() = serviceManager.getManager("extension_manager") as ExtensionManager

    private val callHandlingManager: CallHandlingManager
        get() = serviceManager.getManagerV2("call_handling_manager") as CallHandlingManager

    /**
     * Null means no signed-in account, which the saving methods report as LogoutError.
     */
    private val currentAccount: AccountModel?
        get() = accountManager.currentAccount

    /**
     * Callers collect this to follow changes, while the saving methods read only its current
     * value.
     */
    fun getCallForwardState(): Flow<CallForwardDomainModel?> {
        return callHandlingManager.getCallForwardingModelState()
    }

    suspend fun selectForwardType(type: CallForwardType): Result<Unit> {
        val currentAccount = currentAccount
            ?: return Result.Failure(Error.LogoutError)
        // Only the latest snapshot is read, so if nothing has been loaded yet no save is
        // attempted.
        val callForwardDomainModel = callHandlingManager.getCallForwardingModelState().value
            ?: return Result.Failure(Error.IncorrectDataError)

        // Enable forwarding and switch it to the selected target
        val newCallForwardModel = callForwardDomainModel
            .copy(enabled = true, callForwardType = type)

        return callHandlingManager.saveCallForwarding(newCallForwardModel, currentAccount)
    }

    /**
     * Does a linear search of the current extensions snapshot by exact string match and returns
     * the first hit, or null.
     */
    fun getContactExtension(extension: String): Contact.Extension? {
        return extensionManager.extensionsState.value.getExtensions().find { it.extension == extension }
    }

    /**
     * Saves the given model as is, unlike the other save paths, which derive their model from the
     * current state.
     */
    suspend fun save(model: CallForwardDomainModel): Result<Unit> {
        return currentAccount?.let {
            callHandlingManager.saveCallForwarding(model, it)
        } ?: Result.Failure(Error.LogoutError)
    }

    /**
     * A plain forwarding number is shown as its own number. My voicemail has no name. Another
     * voicemail or extension is shown by the name of the matching extension, or null when there is
     * no match.
     */
    fun getContactName(callForwardType: CallForwardType): String? {
        return when (callForwardType) {
            is CallForwardType.ForwardingNumber -> callForwardType.number
            is CallForwardType.MyVoicemail -> null
            is CallForwardType.AnotherVoicemail -> getContactExtension(callForwardType.number)?.name
            is CallForwardType.AnotherExtension -> getContactExtension(callForwardType.number)?.name
        }
    }

    suspend fun turnOffOfflineMode(): Result<Unit> {
        val currentAccount = currentAccount
            ?: return Result.Failure(Error.LogoutError)
        val callForwardDomainModel = callHandlingManager.getCallForwardingModelState().value
            ?: return Result.Failure(Error.IncorrectDataError)

        // Disable forwarding and return to the always-enabled mode
        val newCallForwardModel = callForwardDomainModel
            .copy(enabled = false, mode = CallForwardMode.ALWAYS_ENABLED)

        return callHandlingManager.saveCallForwarding(newCallForwardModel, currentAccount)
    }

    fun getLocalCompanyNumber(): DirectNumbersDomainModel {
        return accountManager.getDirectNumbersLocal()
    }
}
