/*
 * Keeps one on/off availability flag per app feature for the current account, plus a set of
 * messaging-template permissions, and exposes each as a read-only StateFlow for other code to
 * observe. The constructor seeds these flags once from the current account and the configuration
 * manager. Every enable method emits on its own coroutine on the IO dispatcher, so a read straight
 * after a setter may still see the old value. Voicemail availability is answered twice: first from
 * boxes stored on the device, then from a remote load started by requestUpdate. A mutex and the
 * isRemoteVoicemailLoaded flag stop a late local answer from overwriting the remote one.
 */
package com.dortevik.android.asl.managers

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.base.account.getAccountProperties
import com.dortevik.android.asl.chat.repository.IChatManager
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.android.asl.managers.interfaces.IFeatureManagerEmitter
import com.dortevik.android.asl.managers.interfaces.IFeatureManagerObserver
import com.dortevik.android.asl.managers.interfaces.IManager
import com.dortevik.android.asl.managers.interfaces.MessagingTemplatesFlags
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.CallRecordingAvailability
import com.dortevik.android.asl.models.CellularAvailability
import com.dortevik.android.asl.voicemails.domain.manager.VoicemailsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class FeatureManager: IFeatureManagerObserver, IFeatureManagerEmitter, IManager {
    /**
     * All flag emits and voicemail loads run in this scope, and onCleared cancels it.
     */
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO)
    /**
     * Every flag starts false, so observers see the feature as disabled until a seeding coroutine
     * has run. When there is no current account, the flags stay false.
     */
    private val chatsAvailabilityFlow = MutableStateFlow(false)
    private val faxesAvailabilityFlow = MutableStateFlow(false)
    private val recordsAvailabilityFlow = MutableStateFlow(false)
    private val voicemailAvailabilityFlow = MutableStateFlow(false)
    private val messagingAvailabilityFlow = MutableStateFlow(false)
    private val cellularAvailabilityFlow = MutableStateFlow(false)
    private val blockListsAvailabilityFlow = MutableStateFlow(false)
    private val sharedListEditAvailabilityFlow = MutableStateFlow(false)
    private val callScreeningAvailabilityFlow = MutableStateFlow(false)
    private val ringSpecificOrderAvailabilityFlow = MutableStateFlow(false)
    /**
     * Guards isRemoteVoicemailLoaded together with the voicemail emit, so the check-then-emit in
     * checkVoicemailAvailability and the set-then-emit in updateVoicemailEnabled cannot
     * interleave.
     */
    private val voicemailMutex = Mutex()
    /**
     * Nothing in this class resets it, so once a remote result lands, later local checks on this
     * instance no longer change the voicemail flag.
     */
    private var isRemoteVoicemailLoaded = false
    private val messagingTemplatesFlagsFlow = MutableStateFlow(
        MessagingTemplatesFlags(
            false,
            false,
            false,
            false
        )
    )

    /**
     * The getters hand out these read-only views, so callers can collect values but only the
     * enable methods can change them.
     */
    private val isFaxesEnabled = faxesAvailabilityFlow.asStateFlow()
    private val isChatsEnabled = chatsAvailabilityFlow.asStateFlow()
    private val isRecordingEnabled = recordsAvailabilityFlow.asStateFlow()
    private val isVoicemailEnabled = voicemailAvailabilityFlow.asStateFlow()
    private val isMessagingEnabled = messagingAvailabilityFlow.asStateFlow()
    private val isCellularEnabled = cellularAvailabilityFlow.asStateFlow()
    private val isBlockListsEnabled = blockListsAvailabilityFlow.asStateFlow()
    private val isSharedListEditEnabled = sharedListEditAvailabilityFlow.asStateFlow()
    private val isCallScreeningEnabled = callScreeningAvailabilityFlow.asStateFlow()
    private val isRingSpecificOrderEnabled = ringSpecificOrderAvailabilityFlow.asStateFlow()
    private val messagingTemplatesFlags = messagingTemplatesFlagsFlow.asStateFlow()

    private val chatManager: IChatManager
        get() = ServiceManager.getInstance()
            .getManagerV2("mattermost_chat") as IChatManager

    /**
     * Seeding happens only when a current account exists. Without one, no flag is set and
     * requestUpdate is not called.
     */
    init {
        val accountManager = ServiceManager.getInstance().getManager(
            "account"
        ) as IAccountManager

        accountManager.getCurrentAccount()?.let { account ->
            enableFaxes(account.isFaxesEnabled)

            // A null callRecordingStatus counts as recording unavailable.
            val isRecordingEnabled = account.callRecordingStatus?.let {
                CallRecordingAvailability.isAvailable(it)
            } ?: false

            enableRecording(isRecordingEnabled)

            val configurationManager = ServiceManager.getInstance()
                .getManager("configuration") as IConfigurationManager

            val configuration = configurationManager.getConfiguration()

            configuration.apply {
                // Inside apply, unqualified names resolve against the configuration first. So
                // isMessagingEnabled here is the configuration's Boolean, not this class's
                // StateFlow of the same name.
                enableMessaging(isMessagingEnabled)
                enableBlockLists(isBlockListsEnabled)
                enableSharedListEdit(isCanEditSharedLists)

                // Both conditions must hold. For example, cell-calling mode on but account
                // cellular availability not available gives false.
                val isCellularAvailable =
                    isCellCallingModeEnabled &&
                    CellularAvailability.isAvailable(account.getCellularAvailability())
                enableCellular(isCellularAvailable)

                // Gives an early answer from boxes already stored on the device. requestUpdate
                // below starts a remote load in parallel, and once the remote result is emitted
                // the local answer no longer sets the voicemail flag.
                checkVoicemailAvailability(account)

            }
            enableCallScreening(account.isCallScreeningEnabled)
            enableRingSpecificOrder(account.isRingDevicesInSpecificOrderEnabled)

            configuration.let { config ->
                val trListsAvailable = config.isMessagingTemplatesEnabled
                val trEditAvailable = config.isMessagingTemplatesCanEdit
                val trCreateAvailable = config.isMessagingTemplatesCanCreate
                val trDeleteAvailable = config.isMessagingTemplatesCanDelete

                // Arguments follow the parameter order enabled, canCreate, canEdit, canDelete.
                enableMessagingTemplates(
                    trListsAvailable,
                    trCreateAvailable,
                    trEditAvailable,
                    trDeleteAvailable
                )
            }
            // Starts the remote voicemail load whose result replaces the local answer once it
            // succeeds.
            requestUpdate()
        }
    }

    /**
     * The local box lookup by login and extension runs before the lock is taken, so the mutex is
     * held only for the check and the emit.
     */
    private fun checkVoicemailAvailability(accountModel: AccountModel) {
        coroutineScope.launch {
            val voicemailsManager = ServiceManager.getInstance().getManagerV2(
                "voicemails_manager"
            ) as VoicemailsManager

            val hasLocalBoxes = voicemailsManager.getLocalVmBoxes(
                accountModel.login,
                accountModel.extension
            ).isNotEmpty()

            voicemailMutex.withLock {
                // The local answer is dropped if the remote result already arrived. For example,
                // the remote load finds 0 boxes and emits false, then a slower local read finds 2
                // boxes; the flag stays false.
                if (!isRemoteVoicemailLoaded) {
                    voicemailAvailabilityFlow.emit(hasLocalBoxes)
                }
            }
        }
    }

    /**
     * Only voicemail availability is refreshed here. All other flags change only through their
     * enable methods.
     */
    override fun requestUpdate() {
        updateVoicemailEnabled()
    }

    override fun isFaxesEnabled(): StateFlow<Boolean> {
        return isFaxesEnabled
    }

    override fun isChatsEnabled(): StateFlow<Boolean> {
        return isChatsEnabled
    }

    override fun isRecordingEnabled(): StateFlow<Boolean> {
        return isRecordingEnabled
    }

    override fun isVoicemailEnabled(): StateFlow<Boolean> {
        return isVoicemailEnabled
    }

    override fun isMessagingEnabled(): StateFlow<Boolean> {
        return isMessagingEnabled
    }

    override fun isCellularEnabled(): StateFlow<Boolean> {
        return isCellularEnabled
    }

    override fun isBlockListsEnabled(): StateFlow<Boolean> {
        return isBlockListsEnabled
    }

    override fun isSharedListEditEnabled(): StateFlow<Boolean> {
        return isSharedListEditEnabled
    }

    override fun isCallScreeningEnabled(): StateFlow<Boolean> {
        return isCallScreeningEnabled
    }

    override fun isRingSpecificOrderEnabled(): StateFlow<Boolean> {
        return isRingSpecificOrderEnabled
    }

    override fun getMessagingTemplatesFlags(): StateFlow<MessagingTemplatesFlags> {
        return messagingTemplatesFlags
    }

    /**
     * Each call launches a separate coroutine on a multi-threaded dispatcher, so two quick calls
     * for the same flag do not necessarily land in call order. The StateFlow keeps only the latest
     * value and does not re-notify collectors when the value is unchanged.
     */
    override fun enableFaxes(enabled: Boolean) {
        coroutineScope.launch {
            faxesAvailabilityFlow.emit(enabled)
        }
    }

    override fun enableChat(enabled: Boolean) {
        coroutineScope.launch {
            chatsAvailabilityFlow.emit(enabled)
        }
    }

    override fun enableRecording(enabled: Boolean) {
        coroutineScope.launch {
            recordsAvailabilityFlow.emit(enabled)
        }
    }

    override fun enableMessaging(enabled: Boolean) {
        coroutineScope.launch {
            messagingAvailabilityFlow.emit(enabled)
        }
    }

    override fun enableCellular(enabled: Boolean) {
        coroutineScope.launch {
            cellularAvailabilityFlow.emit(enabled)
        }
    }

    override fun enableBlockLists(enabled: Boolean) {
        coroutineScope.launch {
            blockListsAvailabilityFlow.emit(enabled)
        }
    }

    override fun enableSharedListEdit(enabled: Boolean) {
        coroutineScope.launch {
            sharedListEditAvailabilityFlow.emit(enabled)
        }
    }

    override fun enableCallScreening(enabled: Boolean) {
        coroutineScope.launch {
            callScreeningAvailabilityFlow.emit(enabled)
        }
    }

    override fun enableRingSpecificOrder(enabled: Boolean) {
        coroutineScope.launch {
            ringSpecificOrderAvailabilityFlow.emit(enabled)
        }
    }

    override fun enableMessagingTemplates(
        enabled: Boolean,
        canCreate: Boolean,
        canEdit: Boolean,
        canDelete: Boolean
    ) {
        coroutineScope.launch {
            // MessagingTemplatesFlags takes canEdit before canCreate, the reverse of this method's
            // parameter order, so the arguments are swapped here on purpose.
            messagingTemplatesFlagsFlow.emit(
                MessagingTemplatesFlags(
                    enabled,
                    canEdit,
                    canCreate,
                    canDelete
                )
            )
        }
    }

    /**
     * Cancelling stops pending emits and any in-flight loadBoxes. Enable calls made afterwards
     * launch into the cancelled scope and never emit.
     */
    override fun onCleared() {
        coroutineScope.cancel()
    }

    /**
     * Managers and account properties are resolved on the caller's thread. If getAccountProperties
     * yields null, the method returns without starting a load.
     */
    private fun updateVoicemailEnabled() {
        val voicemailsManager = ServiceManager.getInstance().getManagerV2(
            "voicemails_manager"
        ) as VoicemailsManager

        val accountManager = ServiceManager.getInstance()
            .getManager("account") as IAccountManager

        val accountProperties = getAccountProperties(accountManager.getCurrentAccount()) ?: return

        coroutineScope.launch {
            val result = voicemailsManager.loadBoxes(
                accountProperties.login,
                accountProperties.extension,
                accountProperties.accountId,
                accountProperties.ownerId
            )

            // Only a Success with non-null data changes the flag. For example, an empty box list
            // marks the remote result as loaded and emits false. A failure or null data leaves
            // isRemoteVoicemailLoaded false, so the local answer can still set the flag.
            if (result is Result.Success) {
                result.data?.let { boxes ->
                    voicemailMutex.withLock {
                        isRemoteVoicemailLoaded = true
                        voicemailAvailabilityFlow.emit(boxes.isNotEmpty())
                    }
                }
            }
        }
    }
}
