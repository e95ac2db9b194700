/*
 * Reads and changes how incoming calls to the logged-in account are handled, standing between
 * callers and the devices, voicemail, call handling, feature and configuration managers. Each
 * manager is fetched from the ServiceManager singleton on every property access, so the class
 * keeps no state of its own. getCallFlow loads devices, voicemail boxes, forwarding and call flows
 * in parallel, then asks for the account's call flow details to decide the handling type. The save
 * methods take the latest details from callHandlingManager.callFlowState, change one part and send
 * the whole model back through saveCallFlow, failing with IncorrectDataError while that state is
 * null. Lookups such as extension contacts only read the current allCallFlowsState and
 * allVmBoxesState values.
 */
package com.dortevik.android.asl.callflows.v2.domain

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.accountprefs.models.CallForwardDomainModel
import com.dortevik.android.asl.callflows.v2.domain.models.CallFlowDetailsDomainModel
import com.dortevik.android.asl.callflows.v2.domain.models.CallFlowDomainModel
import com.dortevik.android.asl.callflows.v2.domain.models.CallFlowType
import com.dortevik.android.asl.callflows.v2.domain.models.CallHandlingType
import com.dortevik.android.asl.callflows.v2.domain.models.CallScreening
import com.dortevik.android.asl.callflows.v2.domain.models.DeviceOrderRule
import com.dortevik.android.asl.callflows.v2.domain.models.ForwardType
import com.dortevik.android.asl.contacts.domain.extension.ExtensionType
import com.dortevik.android.asl.devices.managers.DevicesManager
import com.dortevik.android.asl.devices.models.DeviceDomainModel
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.errorhandling.domain.getErrors
import com.dortevik.android.asl.managers.FeatureManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.voicemails.domain.manager.VoicemailsManager
import com.dortevik.android.asl.voicemails.domain.models.VmBoxesDomainModel

import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.coroutineScope

class CallHandlingInteractor {

    /**
     * Each getter casts what the registry returns for its key, so a manager of another type under
     * that key throws ClassCastException at first use rather than at construction.
     */
    private val devicesManager: DevicesManager
        get() = serviceManager.getManagerV2("devices") as DevicesManager

    private val callHandlingManager: CallHandlingManager
        get() = serviceManager.getManagerV2("call_handling_manager") as CallHandlingManager

    private val accountManager: IAccountManager
        get() = serviceManager.getManager("account") as IAccountManager

    /**
     * A null account is treated as logged out: every public method that needs it returns
     * LogoutError before touching any manager.
     */
    private val currentAccount: AccountModel?
        get() = accountManager.currentAccount

    private val serviceManager: ServiceManager
        get() = ServiceManager.getInstance()

    private val voicemailsManager: VoicemailsManager
        get() = serviceManager.getManagerV2("voicemails_manager") as VoicemailsManager

    private val featureManager: FeatureManager
        get() = serviceManager.getManagerV2("feature_manager") as FeatureManager

    private val configurationManager: IConfigurationManager
        get() = serviceManager.getManager("configuration") as IConfigurationManager

    /**
     * Read from the current configuration on each call, so a changed configuration is seen without
     * recreating this class.
     */
    fun isIsolatedExtension(): Boolean =
        configurationManager.configuration.isIsolatedExtensionEnabled

    /**
     * Returns the account's handling mode, where enabled call forwarding takes precedence over the
     * ring mode of the call flow details.
     */
    suspend fun getCallFlow(): Result<CallHandlingType> {
        val account = currentAccount ?: return Result.Failure(Error.LogoutError)

        // coroutineScope lets the four async loads run at the same time, and an exception thrown
        // by one cancels the others before it propagates.
        return coroutineScope {
            val getDevicesResult =
                async { devicesManager.getConnectedDevices(account.accountId, account.ownerId, false) }

            val allVmBoxesResult =
                async { voicemailsManager.getAllVmBoxesForAccount(account.accountId) }

            val forwardingResult =
                async { callHandlingManager.getCallForwarding(account) }

            val allCallFlowsResult =
                async { callHandlingManager.getAvailableCallFlows(account) }

            val devicesModelsResult = getDevicesResult.await()
            val allVmBoxesResultR = allVmBoxesResult.await()
            val forwardingResultR = forwardingResult.await()
            val allCallFlowsResultR = allCallFlowsResult.await()

            // If any load failed or returned null data, the whole call fails; past this check the
            // compiler smart-casts each result so its data is used as non-null below.
            if (devicesModelsResult !is Result.Success
                || devicesModelsResult.data == null
                || allVmBoxesResultR !is Result.Success
                || allVmBoxesResultR.data == null
                || forwardingResultR !is Result.Success
                || forwardingResultR.data == null
                || allCallFlowsResultR !is Result.Success
                || allCallFlowsResultR.data == null
            ) {
                val errors = getErrors(
                    listOf(
                        devicesModelsResult,
                        allVmBoxesResultR,
                        forwardingResultR,
                        allCallFlowsResultR
                    )
                )
                // When getErrors gives null, the failure falls back to IncorrectDataError.
                return@coroutineScope Result.Failure(errors ?: Error.IncorrectDataError)
            }

            // The personal box is found by login and extension; without it the details cannot be
            // requested, so the call fails.
            val personalVmBoxId =
                voicemailsManager.getPersonalVoicemailBox(account.login, account.extension)?.vmBoxId
                    ?: return@coroutineScope Result.Failure(Error.IncorrectDataError)

            // The account's own call flow is the first one whose ownerId matches the account's
            // ownerId.
            val currentAccountCallFlow =
                allCallFlowsResultR.data.find { it.ownerId == account.ownerId }
                    ?: return@coroutineScope Result.Failure(Error.IncorrectDataError)

            val result = callHandlingManager.getCallFlowDetails(
                account.accountId,
                currentAccountCallFlow.id,
                devicesModelsResult.data,
                personalVmBoxId
            )
            when (result) {
                is Result.Failure -> Result.Failure(result.error)
                is Result.Success -> {
                    // For example, forwarding enabled with a ring-simultaneously flow yields
                    // FORWARD_IMMEDIATELY; with forwarding off the details subtype decides, and
                    // null details data gives Success(null).
                    if (forwardingResultR.data.isEnabled) {
                        Result.Success(CallHandlingType.FORWARD_IMMEDIATELY)
                    } else {
                        Result.Success(result.data?.callHandlingType)
                    }
                }
            }
        }
    }

    /**
     * Exhaustive over both subtypes, so adding a subtype to CallFlowDetailsDomainModel makes this
     * when fail to compile until it is mapped.
     */
    private val CallFlowDetailsDomainModel.callHandlingType: CallHandlingType
        get() = when (this) {
            is CallFlowDetailsDomainModel.RingDevicesInSpecificOrder -> CallHandlingType.RING_IN_SPECIFIC_ORDER
            is CallFlowDetailsDomainModel.RingDevicesSimultaneously -> CallHandlingType.RING_SIMULTANEOUSLY
        }

    suspend fun selectCallHandling(callHandlingType: CallHandlingType): Result<Unit> {
        val account = currentAccount ?: return Result.Failure(Error.LogoutError)

        when (callHandlingType) {
            CallHandlingType.RING_SIMULTANEOUSLY -> {
                return callHandlingManager.selectRingAllDevicesSimultaneously(account)
            }

            CallHandlingType.RING_IN_SPECIFIC_ORDER -> {
                // Passes whatever device list allDevicesState holds at this moment; nothing here
                // reloads devices first.
                return callHandlingManager.selectRingDevicesInSpecificOrder(
                    account,
                    devicesManager.allDevicesState.value
                )
            }

            CallHandlingType.FORWARD_IMMEDIATELY -> {
                // Screening is switched off before forwarding to the user's own voicemail; if
                // saving the screening fails, forwarding is left unchanged and that failure is
                // returned.
                val result = enableCallScreening(isEnabled = false)
                if (result is Result.Failure) return result
                return callHandlingManager.enableCallForwarding(
                    isEnabled = true,
                    account = account,
                    callForwardType = CallForwardDomainModel.CallForwardType.MyVoicemail
                )
            }
        }
    }

    fun getCallFlowState(): Flow<CallFlowDetailsDomainModel?> {
        // Callers collect the manager's flow directly, so they see every details update the
        // manager publishes.
        return callHandlingManager.callFlowState
    }

    suspend fun saveAnotherVoicemailType(extension: String): Result<Unit> {
        // Resolves extension to call flow, call flow to owner, and owner to that owner's voicemail
        // box; a miss at any step returns IncorrectDataError.
        val callFlow = findCallFlowByExtension(extension) ?: return Result.Failure(Error.IncorrectDataError)

        val ownerId = callFlow.ownerId

        val voicemailModel = voicemailsManager.allVmBoxesState.value.find { it.ownerId == ownerId }
            ?: return Result.Failure(Error.IncorrectDataError)

        val voicemailId = voicemailModel.vmBoxId ?: return Result.Failure(Error.IncorrectDataError)

        return saveForwardType(ForwardType.AnotherVoicemail(voicemailId))
    }

    suspend fun saveAnotherExtensionType(extension: String): Result<Unit> {
        val callFlow = findCallFlowByExtension(extension) ?: return Result.Failure(Error.IncorrectDataError)

        return saveForwardType(ForwardType.AnotherExtension(callFlow.id))
    }

    /**
     * Matches only against the first number of a flow; flows with no numbers are skipped, and the
     * first match in list order wins.
     */
    private fun findCallFlowByExtension(extension: String): CallFlowDomainModel? {
        return callHandlingManager.allCallFlowsState.value.find {
            it.numbers.isNotEmpty() && it.numbers[0] == extension
        }
    }

    suspend fun saveBusyToneType(): Result<Unit> {
        return saveForwardType(ForwardType.BusyTone)
    }

    suspend fun saveMyVoicemail(): Result<Unit> {
        val account = currentAccount ?: return Result.Failure(Error.LogoutError)

        val voicemailBoxId =
            voicemailsManager.getPersonalVoicemailBox(account.login, account.extension)?.vmBoxId
                ?: return Result.Failure(Error.IncorrectDataError)

        return saveForwardType(ForwardType.MyVoicemail(voicemailBoxId))
    }

    /**
     * The account is checked before the state, so a logged-out user gets LogoutError even when no
     * details are loaded.
     */
    private suspend fun saveForwardType(forwardType: ForwardType): Result<Unit> {
        val account = currentAccount ?: return Result.Failure(Error.LogoutError)

        // set returns a new details model with the forward type applied, which is then saved as a
        // whole.
        val callFlowDetailsDomainModel =
            callHandlingManager.callFlowState.value?.set(forwardType)
                ?: return Result.Failure(Error.IncorrectDataError)

        return callHandlingManager.saveCallFlow(callFlowDetailsDomainModel, account)
    }

    /**
     * Same read, modify and save pattern as saveForwardType, changing only the ring time.
     */
    suspend fun saveRingTime(time: Int): Result<Unit> {
        val account = currentAccount ?: return Result.Failure(Error.LogoutError)

        val callFlowDetailsDomainModel =
            callHandlingManager.callFlowState.value?.setRingTime(time)
                ?: return Result.Failure(Error.IncorrectDataError)

        return callHandlingManager.saveCallFlow(callFlowDetailsDomainModel, account)
    }

    suspend fun saveDeviceRules(rules: List<DeviceOrderRule>): Result<Unit> {
        // An empty list is rejected because the flow's ring timeout is taken from the first rule.
        if (rules.isEmpty()) {
            return Result.Failure(Error.IncorrectDataError)
        }

        val account = currentAccount ?: return Result.Failure(Error.LogoutError)

        val callFlowDetailsDomainModel =
            callHandlingManager.callFlowState.value
                ?: return Result.Failure(Error.IncorrectDataError)

        // For example, rules with timeouts 20 and 30 give ringsTimeout 20; the rest of the current
        // data is kept.
        val copy = callFlowDetailsDomainModel.data.copy(
            ringsTimeout = rules[0].timeout
        )
        // Always saved as the specific-order subtype, even when the loaded details are the
        // ring-simultaneously one.
        val callFlowDetails =
            CallFlowDetailsDomainModel.RingDevicesInSpecificOrder(copy, rules)

        return callHandlingManager.saveCallFlow(callFlowDetails, account)
    }

    fun getExtensionContacts(type: CallFlowType): List<Contact.Extension> {
        // Filters flows by type, turns them into contacts and drops the account's own extension;
        // without an account the list is empty.
        return getCallFlows(type).toExtensions()
    }

    private fun List<Contact.Extension>.exclude(extension: String): List<Contact.Extension> {
        return filter { it.extension != extension }
    }

    private fun List<CallFlowDomainModel>.toExtensions(): List<Contact.Extension> {
        val currentAccountExtension =
            currentAccount?.extension ?: return emptyList()

        return map { it.toExtension() }.exclude(currentAccountExtension)
    }

    /**
     * A flow with no numbers maps to an empty extension string, which can happen for flows picked
     * by the Voicemail filter.
     */
    private fun CallFlowDomainModel.toExtension() = Contact.Extension(
        name = name,
        extension = if (numbers.isNotEmpty()) numbers[0] else "",
        type = type.extensionType()
    )

    /**
     * Both virtual_receptionist and temporal_route map to VR, and any unlisted type, including
     * user, falls back to USER.
     */
    private fun String.extensionType(): ExtensionType {
        return when (this) {
            "call_queue" -> ExtensionType.CALL_QUEUE
            "virtual_receptionist" -> ExtensionType.VR
            "page_group" -> ExtensionType.PAGING_GROUP
            "shared_voicemail_box" -> ExtensionType.SHARED_VM_BOX
            "ring_group" -> ExtensionType.RING_GROUP
            "conference" -> ExtensionType.CONFERENCE
            "temporal_route" -> ExtensionType.VR
            "shared_external_line" -> ExtensionType.SHARED_EXTERNAL_LINE
            else -> ExtensionType.USER
        }
    }

    private fun getCallFlows(callFlowType: CallFlowType): List<CallFlowDomainModel> {
        // Extension keeps every flow that has a number; Voicemail keeps user and
        // shared_voicemail_box flows whether or not they have numbers.
        val predicate: (CallFlowDomainModel) -> Boolean = when (callFlowType) {
            CallFlowType.Extension -> { callFlow -> callFlow.numbers.isNotEmpty() }
            CallFlowType.Voicemail -> { callFlow ->
                callFlow.type == "user" || callFlow.type == "shared_voicemail_box"
            }
        }
        return callHandlingManager
            .allCallFlowsState
            .value
            .filter(predicate)
    }

    /**
     * Gives the display name for forwards that point at another extension or voicemail box; other
     * forward types and failed lookups give null.
     */
    fun getContactName(forwardType: ForwardType): String? {
        return when (forwardType) {
            is ForwardType.AnotherExtension -> {
                getExtensionByCallFlowId(forwardType.callFlowId)?.name
            }

            is ForwardType.AnotherVoicemail -> {
                getExtensionByVmBoxId(forwardType.voicemailBoxId)?.name
            }

            else -> null
        }
    }

    fun getDevices(): List<DeviceDomainModel> {
        return devicesManager.allDevicesState.value
    }

    /**
     * Looks up by call flow id in the current list and converts with the same mapping as the
     * contact lists.
     */
    fun getExtensionByCallFlowId(callFlowId: String): Contact.Extension? {
        return callHandlingManager
            .allCallFlowsState
            .value
            .find { it.id == callFlowId }
            ?.toExtension()
    }

    /**
     * Goes from voicemail box to its owner, then to the first call flow of that owner, and uses
     * that flow's first number; any missing link or a flow without numbers gives null.
     */
    fun getExtensionByVmBoxId(vmBoxId: String): Contact.Extension? {
        val vmBoxModel =
            voicemailsManager.allVmBoxesState.value.find { it.vmBoxId == vmBoxId } ?: return null

        val callFlow =
            callHandlingManager.allCallFlowsState.value.find { it.ownerId == vmBoxModel.ownerId }
                ?: return null

        if (callFlow.numbers.isEmpty()) {
            return null
        }

        return Contact.Extension(callFlow.name, callFlow.numbers[0])
    }

    suspend fun saveCallScreening(type: CallScreening): Result<Unit> {
        val account = currentAccount ?: return Result.Failure(Error.LogoutError)

        // Applies the given screening to the current details and saves the whole model; fails with
        // IncorrectDataError while no details are loaded.
        val callFlowDetailsDomainModel =
            callHandlingManager.callFlowState.value?.setCallScreening(type)
                ?: return Result.Failure(Error.IncorrectDataError)

        return callHandlingManager.saveCallFlow(callFlowDetailsDomainModel, account)
    }

    // Keeps the current screening settings and only toggles the enabled flag
    private suspend fun enableCallScreening(isEnabled: Boolean): Result<Unit> {
        // When no details are loaded or they carry no screening, a new setting with AllCalls is
        // built so the flag can still be saved.
        val callScreening =
            callHandlingManager.callFlowState.value?.data?.callScreening?.copy(isEnabled = isEnabled)
                ?: CallScreening(
                    isEnabled = isEnabled,
                    callScreeningType = CallScreening.CallScreeningType.AllCalls
                )
        return saveCallScreening(callScreening)
    }

    /**
     * Both feature checks return the feature manager's StateFlow, so callers observe later changes
     * to the flags.
     */
    fun callScreeningEnabled(): StateFlow<Boolean> {
        return featureManager.isCallScreeningEnabled()
    }

    fun ringDevicesInSpecificOrderEnabled(): StateFlow<Boolean> {
        return featureManager.isRingSpecificOrderEnabled()
    }

    /**
     * Gives 0 while no details are loaded and the flow's ring timeout for ring-simultaneously
     * details.
     */
    fun getMinTimeForDevices(): Int {
        return when (val callFlowDetails = callHandlingManager.callFlowState.value) {
            is CallFlowDetailsDomainModel.RingDevicesInSpecificOrder -> {
                // Returns the smallest timeout among the rules. For example, timeouts 15, 25 and
                // 40 give 15. min throws if the rule list is empty.
                callFlowDetails.deviceOrderRulesList.map { it.timeout }.min()
            }

            is CallFlowDetailsDomainModel.RingDevicesSimultaneously -> {
                callFlowDetails.data.ringsTimeout
            }
            null -> 0
        }
    }
}
