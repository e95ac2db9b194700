/*
 * Keeps the user's callflow, the account's callflow list and the forwarding setting in state
 * flows, each changed only after a successful read or save. Callflow reads and saves go through
 * CallFlowRepository; forwarding goes through the account preferences, converting between the
 * stored number and CallForwardType. selectRingAllDevicesSimultaneously and
 * selectRingDevicesInSpecificOrder start from the cached callflow, so getCallFlowDetails must
 * succeed first. onCleared resets all three states.
 */
package com.dortevik.android.asl.callflows.v2.domain

import com.dortevik.android.asl.accountprefs.models.CallForwardDomainModel
import com.dortevik.android.asl.accountprefs.models.CallForwardDomainModel.CallForwardType
import com.dortevik.android.asl.accountprefs.models.CallForwardingPreferencesModel
import com.dortevik.android.asl.accountprefs.repositories.AccountPreferencesRepository
import com.dortevik.android.asl.callflows.v2.domain.models.CallFlowDetailsDomainModel
import com.dortevik.android.asl.callflows.v2.domain.models.CallFlowDomainModel
import com.dortevik.android.asl.callflows.v2.domain.models.DeviceOrderRule
import com.dortevik.android.asl.devices.models.DeviceDomainModel
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.utils.ContactUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Call forwarding is the user's call_forward setting, read and written through the account
 * preferences. Its target is kept as the forwarding number: an outside number, an extension, or
 * the direct-to-voicemail feature code "**" followed by the extension whose box takes the call.
 */
class CallHandlingManagerImpl(
    private val repository: CallFlowRepository,
    private val accountPreferencesRepository: AccountPreferencesRepository
) : CallHandlingManager {

    /**
     * Null until getCallFlowDetails succeeds, and again after onCleared.
     */
    private val _callFlowState = MutableStateFlow<CallFlowDetailsDomainModel?>(null)
    private val _allCallFlowsState = MutableStateFlow<List<CallFlowDomainModel>>(emptyList())
    /**
     * Null until forwarding is first read or saved; it also carries the mode, which the
     * preferences do not store.
     */
    private val _callForwardingState = MutableStateFlow<CallForwardDomainModel?>(null)

    override val callFlowState: StateFlow<CallFlowDetailsDomainModel?>
        get() = _callFlowState

    override val allCallFlowsState: StateFlow<List<CallFlowDomainModel>>
        get() = _allCallFlowsState

    override fun getCallForwardingModelState(): StateFlow<CallForwardDomainModel?> = _callForwardingState

    override suspend fun getCallForwarding(account: AccountModel): Result<CallForwardDomainModel> {
        return when (val result = accountPreferencesRepository.getCallForwardingModel(account)) {
            is Result.Failure -> Result.Failure(result.error)
            is Result.Success -> {
                // A successful read with no preferences counts as incorrect data.
                val preferences = result.data ?: return Result.Failure(Error.IncorrectDataError)
                // The mode is not part of the preferences, so the one already in state is kept; on
                // the first read it becomes ALWAYS_ENABLED.
                val model = preferences.toDomainModel(account, _callForwardingState.value?.mode)
                _callForwardingState.value = model
                Result.Success(model)
            }
        }
    }

    override suspend fun saveCallForwarding(model: CallForwardDomainModel, account: AccountModel): Result<Unit> {
        // Reads the current preferences first so that fields this model does not cover are sent
        // back unchanged; with none stored, a new preferences model is filled in. A failed read
        // aborts before anything is written.
        val preferences = when (val current = accountPreferencesRepository.getCallForwardingModel(account)) {
            is Result.Success -> current.data ?: CallForwardingPreferencesModel()
            is Result.Failure -> return Result.Failure(current.error)
        }
        preferences.apply {
            // The account id and the number fields both receive the login.
            accountID = account.login
            extension = account.extension
            number = account.login
            isRingExternalNumber = model.enabled
            // The target is stored as one number; see toForwardingNumber for the voicemail form.
            externalNumber = model.callForwardType.toForwardingNumber(account)
            isExtendedPrompt = model.requireKeypress
        }
        return when (val result = accountPreferencesRepository.updateCallForwardingModel(account, preferences)) {
            is Result.Failure -> Result.Failure(result.error)
            is Result.Success -> {
                // State changes only after the update succeeds, and it then holds the model as
                // given, mode included.
                _callForwardingState.value = model
                Result.Success(Unit)
            }
        }
    }

    override suspend fun enableCallForwarding(
        isEnabled: Boolean,
        account: AccountModel,
        callForwardType: CallForwardType
    ): Result<Unit> {
        // Uses the cached setting when there is one; otherwise reads it, and a failed read is
        // returned without saving.
        val current = _callForwardingState.value
            ?: when (val result = getCallForwarding(account)) {
                is Result.Success -> result.data
                is Result.Failure -> return Result.Failure(result.error)
            }
        // Copying keeps the mode and requireKeypress; only when nothing is known does a new model
        // take the constructor defaults.
        val model = current?.copy(enabled = isEnabled, callForwardType = callForwardType)
            ?: CallForwardDomainModel(enabled = isEnabled, callForwardType = callForwardType)
        return saveCallForwarding(model, account)
    }

    override suspend fun getAvailableCallFlows(account: AccountModel): Result<List<CallFlowDomainModel>> {
        val result = repository.getAvailableCallFlows(account)
        if (result is Result.Success) {
            // A successful result with null data is stored as an empty list.
            _allCallFlowsState.value = result.data.orEmpty()
        }
        return result
    }

    override suspend fun getCallFlowDetails(
        accountId: String,
        callFlowId: String,
        devices: List<DeviceDomainModel>,
        personalVmBoxId: String
    ): Result<CallFlowDetailsDomainModel> {
        val result = repository.getCallFlowDetails(accountId, callFlowId, devices, personalVmBoxId)
        if (result is Result.Success) {
            _callFlowState.value = result.data
        }
        return result
    }

    override suspend fun saveCallFlow(details: CallFlowDetailsDomainModel, account: AccountModel): Result<Unit> {
        val accountId = account.accountId
        val ownerId = account.ownerId
        // Without an account id or owner id nothing is sent, and the call is reported as
        // LogoutError.
        if (accountId.isNullOrEmpty() || ownerId.isNullOrEmpty()) {
            return Result.Failure(Error.LogoutError)
        }
        val result = repository.saveCallFlow(accountId, ownerId, details)
        if (result is Result.Success) {
            // State is set to the model that was sent, without reading the callflow again.
            _callFlowState.value = details
        }
        return result
    }

    override suspend fun selectRingAllDevicesSimultaneously(account: AccountModel): Result<Unit> {
        // Keeps the ring time, unanswered-call target and screening from the cached callflow and
        // drops any device order.
        val details = _callFlowState.value ?: return Result.Failure(Error.IncorrectDataError)
        return saveCallFlow(CallFlowDetailsDomainModel.RingDevicesSimultaneously(details.data), account)
    }

    override suspend fun selectRingDevicesInSpecificOrder(
        account: AccountModel,
        devices: List<DeviceDomainModel>
    ): Result<Unit> {
        val details = _callFlowState.value ?: return Result.Failure(Error.IncorrectDataError)
        // An empty order is rejected before any request.
        if (devices.isEmpty()) return Result.Failure(Error.IncorrectDataError)
        // Rules follow the given list order, and each device rings for the current ring time.
        // Example: ring time 20 and devices [a, b] give a for 20, then b for 20.
        val rules = devices.map { device ->
            DeviceOrderRule(deviceId = device.id, deviceName = device.name, timeout = details.data.ringsTimeout)
        }
        return saveCallFlow(CallFlowDetailsDomainModel.RingDevicesInSpecificOrder(details.data, rules), account)
    }

    /**
     * Resets every state so nothing from the previous session stays visible.
     */
    override fun onCleared() {
        _callFlowState.value = null
        _allCallFlowsState.value = emptyList()
        _callForwardingState.value = null
    }

    private fun CallForwardingPreferencesModel.toDomainModel(
        account: AccountModel,
        knownMode: CallForwardDomainModel.CallForwardMode?
    ): CallForwardDomainModel = CallForwardDomainModel(
        enabled = isRingExternalNumber,
        callForwardType = parseForwardingNumber(externalNumber.orEmpty(), account),
        mode = knownMode ?: CallForwardDomainModel.CallForwardMode.ALWAYS_ENABLED,
        requireKeypress = isExtendedPrompt
    )

    /**
     * Example with account extension "101": "**101" and a bare "**" give MyVoicemail, "**205"
     * gives AnotherVoicemail("205"), and a number without the prefix becomes AnotherExtension when
     * ContactUtils.isExtension accepts it, otherwise ForwardingNumber.
     */
    private fun parseForwardingNumber(number: String, account: AccountModel): CallForwardType {
        if (number.startsWith(VOICEMAIL_PREFIX)) {
            val extension = number.removePrefix(VOICEMAIL_PREFIX)
            return if (extension.isEmpty() || extension == account.extension) {
                CallForwardType.MyVoicemail
            } else {
                CallForwardType.AnotherVoicemail(extension)
            }
        }
        return if (ContactUtils.isExtension(number)) {
            CallForwardType.AnotherExtension(number)
        } else {
            CallForwardType.ForwardingNumber(number)
        }
    }

    /**
     * The inverse of parseForwardingNumber: MyVoicemail becomes "**" plus the account's extension,
     * or just "**" when the account has none, which still parses back as MyVoicemail.
     */
    private fun CallForwardType.toForwardingNumber(account: AccountModel): String = when (this) {
        is CallForwardType.ForwardingNumber -> number
        is CallForwardType.AnotherExtension -> number
        is CallForwardType.AnotherVoicemail -> VOICEMAIL_PREFIX + number
        is CallForwardType.MyVoicemail -> VOICEMAIL_PREFIX + account.extension.orEmpty()
    }

    companion object {
        /**
         * Kazoo's direct-to-voicemail feature code.
         */
        private const val VOICEMAIL_PREFIX = "**"
    }
}
