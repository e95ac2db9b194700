/*
 * Drives the outgoing and active call screen by turning user actions into interactor calls, router
 * navigation or local view-state edits, and turning interactor results into a new view state. The
 * constructor starts collecting the interactor's result flow in viewModelScope, then calls
 * onScreenStart, and onCleared calls onScreenStop. Each collected result passes through reduce,
 * which copies the current viewState into a new one and may also emit view effects, call the
 * router or set the recording LiveData. The router is held in a nullable field, so navigation does
 * nothing until setRouter has been called.
 */
package com.dortevik.mobile.v2.call.calloutgoingactive.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.appstate.featuretoggles.Feature
import com.dortevik.android.asl.callrecording.CallRecordingState
import com.dortevik.android.asl.contacts.domain.extension.ExtensionNumber
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.audio.AudioRoute
import com.dortevik.android.asl.managers.audio.IMediaManager
import com.dortevik.android.asl.managers.call.CallSessionsInfo
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.android.asl.models.CallRecordingAvailability
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.sip.activeCall
import com.dortevik.android.asl.sip.hasMergedCalls
import com.dortevik.android.asl.sip.holdState
import com.dortevik.android.asl.sip.isConnected
import com.dortevik.android.asl.sip.interactor.CallInteractor
import com.dortevik.android.asl.sip.interactor.MviResult
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.mobile.ui.views.stopview.CallRecordingController
import com.dortevik.mobile.v2.call.CallRouter
import com.dortevik.mobile.v2.call.calloutgoingactive.view.UserAction
import com.dortevik.mobile.v2.call.callstate.AudioButtonState
import com.dortevik.mobile.v2.call.callstate.AudioDevice
import com.dortevik.mobile.v2.call.callstate.ButtonState
import com.dortevik.mobile.v2.call.callstate.getUpdatedViewStateCalls
import com.dortevik.mobile.v2.call.callstate.CallViewEffect
import com.dortevik.mobile.v2.call.callstate.CallViewState
import com.dortevik.mobile.v2.call.callstate.DialpadState
import com.dortevik.mobile.v2.call.callstate.RecordState
import com.dortevik.mobile.v2.call.calltransfer.contactpicker.ContactPickerFragment
import com.dortevik.mobile.v2.call.connection.Connection
import com.dortevik.mobile.v2.call.explanation.CallExplanation
import com.dortevik.mobile.viewmodelutils.BaseViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * View model for a single call screen whose view state moves between outgoing, active and merged
 * variants through the toOutgoing, toActive and toMerged copies used in reduce.
 */
class OutgoingActiveCallViewModelImpl @Inject constructor(
    private val interactor: CallInteractor
) : BaseViewModel<CallViewState.OutgoingActiveCallViewState>(), OutgoingActiveCallViewModel {

    companion object {
        /**
         * Local asset page that handlePersistentCallRecordingAction hands to the router for the
         * persistent recording guide dialog.
         */
        const val RECORDING_CALL_USER_GUIDE_URL = "file:///android_asset/call_logs/call_logs.html"
    }
    /**
     * Every use goes through a safe call, so transfer, picker, parking and close actions are
     * skipped while this is null.
     */
    private var router: CallRouter? = null

    /**
     * Looked up once at construction with an unchecked cast, so construction throws if the
     * "configuration" entry is not an IConfigurationManager.
     */
    private val configurationManager: IConfigurationManager =
        ServiceManager.getInstance().getManager("configuration") as IConfigurationManager

    /**
     * Owns the recording timer, which is started or stopped only through updateRecordingTimer.
     */
    override val callRecordingController = CallRecordingController()
    /**
     * Stays Unavailable until a RecordingResult or RecordingActionFailed result is reduced.
     */
    private val _recordState = MutableLiveData<RecordState>(RecordState.Unavailable)
    override val recordState: LiveData<RecordState>
        get() = _recordState

    /**
     * The initial true is replaced in init by updateParkingState, which runs synchronously right
     * after the property initializers.
     */
    private val _parkingState = MutableLiveData<Boolean>(true)
    override val parkingState: LiveData<Boolean>
        get() = _parkingState

    /**
     * Collection is launched before onScreenStart is called, so results that follow the start go
     * through onResult and reduce.
     */
    init {
        viewState = CallViewState.OutgoingActiveCallViewState.outgoing()
        viewModelScope.launch {
            interactor.resultFlow.collect { result -> onResult(result) }
        }
        interactor.onScreenStart()
        updateParkingState()
    }

    /**
     * The cases without `is` are matched by equality against a single instance. The when must stay
     * exhaustive, so adding a UserAction requires a branch here.
     */
    override fun handle(action: UserAction) {
        when (action) {
            is UserAction.MuteAction -> handleMuteAction()
            is UserAction.AudioAction -> handleAudioAction()
            is UserAction.OpenDialpadAction -> handleOpenDialpadAction()
            is UserAction.CloseDialpadAction -> handleCloseDialpadAction()
            is UserAction.DialToneAction -> handleDialToneAction(action.dialTone)
            is UserAction.EndCallAction -> handleEndCallAction()
            is UserAction.HoldAction -> handleHoldAction()
            is UserAction.MergeCallsAction -> handleMergeCallAction()
            is UserAction.PersistentCallRecordingAction -> handlePersistentCallRecordingAction()
            UserAction.OpenTransferDialogAction -> handleOpenTransferDialogAction()
            UserAction.CloseTransferAction -> handleCloseTransferAction()
            UserAction.CloseCallAction -> handleCloseCallAction()
            UserAction.FlipAction -> handleFlipAction()
            UserAction.NewCallAction -> handleNewCallAction()
            UserAction.ParkAction -> handleParkAction()
            UserAction.SwapAction -> handleSwapAction()
            UserAction.ToggleCallRecordingAction -> handleToggleCallRecordingAction()
        }
    }

    private fun handleEndCallAction() {
        interactor.endCall()
    }

    private fun handleMergeCallAction() {
        // The merge button is hidden at once, so it cannot be pressed again before the next
        // ActiveCallChanged or CallStatesChanged recomputes mergeState.
        viewState = viewState.copy(mergeState = ButtonState.Hidden)
        interactor.mergeCall()
    }

    private fun handleMuteAction() {
        interactor.mute()
    }

    /**
     * Public entry point outside handle, used when the user picks a specific output from the audio
     * choice rather than toggling.
     */
    fun selectAudio(device: AudioDevice) {
        interactor.setAudio(device.mapToMediaOutput())
    }

    private fun handleAudioAction() {
        interactor.toggleAudio()
    }

    /**
     * Any route other than speaker or Bluetooth falls back to PHONE, for example ROUTE_SPEAKER
     * gives SPEAKER and every other route gives PHONE.
     */
    private fun AudioRoute.mapToAudioDevice(): AudioDevice {
        return when (this) {
            AudioRoute.ROUTE_SPEAKER -> AudioDevice.SPEAKER
            AudioRoute.ROUTE_BLUETOOTH -> AudioDevice.BLUETOOTH
            else -> AudioDevice.PHONE
        }
    }

    /**
     * The when is exhaustive over AudioDevice, so a new device value will not compile until it is
     * mapped here.
     */
    private fun AudioDevice.mapToMediaOutput(): IMediaManager.MediaOutput {
        return when (this) {
            AudioDevice.PHONE -> IMediaManager.MediaOutput.OUTPUT_PHONE
            AudioDevice.SPEAKER -> IMediaManager.MediaOutput.OUTPUT_SPEAKER
            AudioDevice.BLUETOOTH -> IMediaManager.MediaOutput.OUTPUT_BLUETOOTH_HEADSET
        }
    }

    /**
     * The current hold button decides the direction. Enabled asks the interactor to hold, Selected
     * asks it to resume, and any other button state leaves the call untouched. The button itself
     * changes only when a later result sets holdState.
     */
    private fun handleHoldAction() {
        when (viewState.holdState) {
            ButtonState.Enabled -> {
                interactor.hold(true)
            }
            ButtonState.Selected -> {
                interactor.hold(false)
            }
            else -> { /* Ignore state */
            }
        }
    }

    /**
     * The tone value is passed through unchanged to the interactor as DTMF.
     */
    private fun handleDialToneAction(dialTone: Int) {
        interactor.sendDtmf(dialTone)
    }

    /**
     * Only the local view state changes, and no interactor call is made for showing or hiding the
     * dialpad.
     */
    private fun handleOpenDialpadAction() {
        viewState = viewState.copy(dialPadState = DialpadState.Shown)
    }

    private fun handleCloseDialpadAction() {
        viewState = viewState.copy(dialPadState = DialpadState.Hidden)
    }

    private fun handleCloseTransferAction() {
        router?.closeCallTransferDialog()
    }

    private fun handleOpenTransferDialogAction() {
        router?.openCallTransferDialog()
    }

    /**
     * Opens the contact picker in AddNewCall mode. The picker is closed later by the transfer,
     * parking or error paths below.
     */
    private fun handleNewCallAction() {
        router?.openContactPickerScreen(ContactPickerFragment.ContactPickerType.AddNewCall)
    }

    private fun handleParkAction() {
        router?.openParkingSpotsDialog()
    }

    private fun handlePersistentCallRecordingAction() {
        router?.openCallRecordingGuideDialog(RECORDING_CALL_USER_GUIDE_URL)
    }

    fun setRouter(router: CallRouter) {
        this.router = router
    }

    private fun handleCloseCallAction() {
        router?.closeCallScreen()
    }

    override fun onCleared() {
        interactor.onScreenStop()
    }

    /**
     * Parking is offered only when the current account reports call park as available and isolated
     * extension is disabled. For example, available with isolation on gives false.
     */
    private fun updateParkingState() {
        _parkingState.value = isCallParkAvailable() && !isIsolatedExtension()
    }

    private fun isCallParkAvailable(): Boolean {
        // A missing account or callPark yields null, and the `== true` comparison turns that into
        // false.
        return (ServiceManager.getInstance().getManager("account") as IAccountManager)
            .currentAccount?.callPark?.isAvailable == true
    }

    private fun isIsolatedExtension(): Boolean {
        return configurationManager.configuration.isIsolatedExtensionEnabled
    }

    /**
     * On failure the contact picker is closed before the error dialog effect is set. On success
     * the picker is left to other handlers.
     */
    private fun onTransferCall(isSuccess: Boolean) {
        val effect = if (isSuccess) {
            CallViewEffect.ShowCallTransferSuccess
        } else {
            router?.closeContactPickerScreen()
            CallViewEffect.ShowCallTransferErrorDialog
        }
        setViewEffect(effect)
    }
    /**
     * On failure the picker is closed and the parking error dialog is shown. On success the same
     * effect as a successful transfer is emitted.
     */
    private fun onParkingCall(isSuccess: Boolean) {
        val effect = if (isSuccess) {
            CallViewEffect.ShowCallTransferSuccess
        } else {
            router?.closeContactPickerScreen()
            CallViewEffect.ShowCallParkingErrorDialog
        }
        setViewEffect(effect)
    }

    /**
     * Only a failed flip produces feedback, and success emits nothing.
     */
    private fun onFlippingCall(isSuccess: Boolean) {
        if (!isSuccess) {
            setViewEffect(CallViewEffect.ShowCallFlippingErrorDialog)
        }
    }

    /**
     * Runs on the IO dispatcher, and any return value is ignored. The record state changes only
     * when later results are reduced.
     */
    private fun handleToggleCallRecordingAction() {
        viewModelScope.launch(Dispatchers.IO) {
            interactor.toggleRecording()
        }
    }

    private fun handleFlipAction() {
        // The feature toggle picks the web-request flip, which runs in a coroutine, over the
        // direct flipCall.
        if (Feature.CALL_FLIP_BY_WEB_REQUEST.isEnabled) {
            viewModelScope.launch {
                interactor.flipCallByWebRequest()
            }
        } else {
            interactor.flipCall()
        }
    }

    /**
     * Combines one call's recording state with the account's availability. A null state counts as
     * not started. For example, ON_DEMAND with isStarted true gives OnDemandInProgress(startTime),
     * and ON_DEMAND when not started gives OnDemand. Any availability other than ON_DEMAND or
     * PERSISTENT gives Unavailable. A started state with a null startTime throws at the `!!`.
     */
    private fun CallRecordingState?.mapResultToRecordingState(
        callRecordingAvailability: CallRecordingAvailability
    ): RecordState {
        val isRecordingInProgress = this?.isStarted ?: false
        return when {
            callRecordingAvailability == CallRecordingAvailability.ON_DEMAND && isRecordingInProgress -> {
                RecordState.OnDemandInProgress(this?.startTime!!)
            }
            callRecordingAvailability == CallRecordingAvailability.ON_DEMAND -> {
                RecordState.OnDemand
            }
            callRecordingAvailability == CallRecordingAvailability.PERSISTENT && isRecordingInProgress -> {
                RecordState.PersistentInProgress(this?.startTime!!)
            }
            callRecordingAvailability == CallRecordingAvailability.PERSISTENT -> {
                RecordState.Persistent
            }
            else -> RecordState.Unavailable
        }
    }

    /**
     * An in-progress state starts the timer at the time already elapsed, and the idle OnDemand or
     * Persistent states stop it. Unavailable matches no branch and leaves the timer as it is.
     */
    private fun updateRecordingTimer(recordState: RecordState) {
        when {
            recordState is RecordState.InProgress -> {
                // The offset is the milliseconds since recording started. For example, a start 90
                // 000 ms before now makes the timer begin at 90 000.
                val timerOffset = System.currentTimeMillis() - recordState.startTime.time
                callRecordingController.startTimer(timerOffset)
            }
            (recordState == RecordState.Persistent || recordState == RecordState.OnDemand) -> {
                callRecordingController.stopTimer()
            }
        }
    }

    private fun handleSwapAction() { interactor.swapCalls() }

    private fun onResult(result: MviResult) {
        // Each result replaces the whole view state with the value reduce returns.
        viewState = reduce(result)
    }

    /**
     * Starts from the current viewState, and each branch replaces activeViewState with a copy.
     * Branches that only emit effects, call the router or set LiveData return the state unchanged,
     * so reduce is not free of side effects.
     */
    fun reduce(result: MviResult): CallViewState.OutgoingActiveCallViewState {
        var activeViewState = viewState
        when (result) {
            is MviResult.ActiveCallChanged -> {
                val activeCallId: String? = result.callSessionsInfo.activeCallId
                // The calls list is rebuilt from the session info against the current state and
                // the new active call id.
                val viewStateCalls = result.callSessionsInfo.getUpdatedViewStateCalls(
                    activeViewState,
                    activeCallId
                )
                // The merge button is shown only when mergeIsPossible holds for these sessions,
                // and hidden otherwise.
                val mergeButtonState = if (result.callSessionsInfo.mergeIsPossible()) {
                    ButtonState.Enabled
                } else {
                    ButtonState.Hidden
                }
                // Merged calls take priority. Otherwise a connected active call switches to the
                // active variant, and anything else falls back to the outgoing variant.
                if (result.callSessionsInfo.hasMergedCalls()) {
                    activeViewState = activeViewState.toMerged().copy(
                        mergeState = mergeButtonState,
                        callsList = viewStateCalls,
                        isMerged = true,
                        isAbleToPlaceCall = result.isAbleToPlaceCall,
                        activeCallId = activeCallId
                    )
                } else if (result.callSessionsInfo.activeCall()?.isConnected()
                        ?: false
                ) {
                    // Mute is read directly from the interactor, and hold comes from the active
                    // call's own hold state.
                    activeViewState = activeViewState.toActive().copy(
                        muteState = ButtonState.from(interactor.isOnMute()),
                        holdState = ButtonState.from(
                            result.callSessionsInfo.activeCall()?.holdState()
                        ),
                        mergeState = mergeButtonState,
                        callsList = viewStateCalls,
                        isMerged = result.callSessionsInfo.hasMergedCalls(),
                        isAbleToPlaceCall = result.isAbleToPlaceCall,
                        activeCallId = activeCallId
                    )
                } else {
                    // The outgoing variant updates only the calls, the ability to place calls and
                    // the active id. Mute, hold and merge keep whatever the copy already carries.
                    activeViewState = activeViewState.toOutgoing().copy(
                        callsList = viewStateCalls,
                        isAbleToPlaceCall = result.isAbleToPlaceCall,
                        activeCallId = activeCallId
                    )
                }
            }
            is MviResult.ContactInfoReceived -> {
                // Contacts are keyed by call id, and calls without a matching contact are kept
                // with their existing data.
                val extendedViewStateCalls: List<CallViewState.CallData> =
                    activeViewState.callsList.map { call ->
                        val contact: Contact? = result.contacts[call.callId]
                        if (contact != null) {
                            call.copy(callerContact = contact)
                        } else {
                            call.copy()
                        }
                    }
                activeViewState = activeViewState.copy(
                    callsList = extendedViewStateCalls
                )
            }
            is MviResult.ContactDataForOutgoingCallReceived -> {
                // The outgoing explanation wraps the blocked flag and an extension contact holding
                // a single direct number built from the outgoing caller number.
                activeViewState = activeViewState.copy(
                    callExplanation = CallExplanation.OutgoingCallExplanation(
                        result.isBlocked,
                        Contact.Extension(
                            numbers = listOf(
                                ExtensionNumber.DirectNumber(
                                    result.outgoingCallerNumber
                                )
                            )
                        )
                    )
                )
            }
            is MviResult.ContactDataForInceptionNumberReceived -> {
                activeViewState = activeViewState.copy(
                    callExplanation = CallExplanation.IncomingCallExplanation(result.extensionContact)
                )
            }
            is MviResult.CallStatesChanged -> {
                // Despite its name, activeCallId holds the active call session, which is used only
                // for its hold state. activeCallId_ holds the id string.
                val activeCallId = result.callSessionsInfo.activeCall()
                val extendedViewStateCalls = result.callSessionsInfo.getUpdatedViewStateCalls(
                    activeViewState, result.callSessionsInfo.activeCallId
                )
                val activeCallId_ = result.callSessionsInfo.activeCallId
                val mergeButtonState = if (result.callSessionsInfo.mergeIsPossible()) {
                    ButtonState.Enabled
                } else {
                    ButtonState.Hidden
                }
                // Unlike ActiveCallChanged, the non-merged branch keeps the current screen variant
                // and does not update mute or activeCallId.
                if (result.callSessionsInfo.hasMergedCalls()) {
                    activeViewState = activeViewState.toMerged().copy(
                        mergeState = mergeButtonState,
                        callsList = extendedViewStateCalls,
                        isMerged = true,
                        isAbleToPlaceCall = result.isAbleToPlaceCall,
                        activeCallId = activeCallId_
                    )
                } else {
                    activeViewState = activeViewState.copy(
                        holdState = ButtonState.from(activeCallId?.holdState()),
                        mergeState = mergeButtonState,
                        callsList = extendedViewStateCalls,
                        isMerged = result.callSessionsInfo.hasMergedCalls(),
                        isAbleToPlaceCall = result.isAbleToPlaceCall
                    )
                }
            }
            is MviResult.MultipleAudioOutputConnected -> {
                setViewEffect(CallViewEffect.ShowAudioPopup)
            }
            is MviResult.BluetoothPermissionExplanationNeeded -> {
                setViewEffect(CallViewEffect.ShowBluetoothPermissionExplanationDialog)
            }
            is MviResult.AudioMediaOutputChanged -> {
                ASLog.d(
                    "ActiveCallViewModel: reduce: AudioMediaOutputChanged audioRoute = " +
                        "${result.audioDevice}, callId = ${result.callId}, " +
                        "activeViewState.activeCallId = ${activeViewState.activeCallId}"
                )
                // An output change is applied only if no active call id is known yet or it matches
                // the result's call. For example, with active id "a" a change for "b" is ignored.
                // The enabled flag is carried over.
                if (activeViewState.activeCallId == null ||
                    activeViewState.activeCallId == result.callId
                ) {
                    activeViewState = activeViewState.copy(
                        audioState = AudioButtonState(
                            activeViewState.audioState.isEnabled,
                            result.audioDevice.mapToAudioDevice()
                        )
                    )
                }
            }
            is MviResult.MuteChanged -> {
                activeViewState = activeViewState.copy(muteState = ButtonState.from(result.isOnMute))
            }
            is MviResult.CallStatusChanged -> {
                // Only the call with the matching id gets the new status, and the others are kept
                // as they are.
                activeViewState = activeViewState.copy(
                    callsList = activeViewState.callsList.map { call ->
                        if (call.callId == result.callId) {
                            call.copy(callStatus = result.status)
                        } else {
                            call
                        }
                    }
                )
            }
            is MviResult.TransferToNumber -> {
                // A transfer to a number or to voicemail closes both the picker and the transfer
                // dialog, and the view state is left unchanged.
                router?.closeContactPickerScreen()
                router?.closeCallTransferDialog()
            }
            is MviResult.TransferToVoicemail -> {
                router?.closeContactPickerScreen()
                router?.closeCallTransferDialog()
            }
            is MviResult.TransferResult -> onTransferCall(result.isSuccess)
            is MviResult.ParkingResult -> onParkingCall(result.isSuccess)
            is MviResult.FlippingResult -> onFlippingCall(result.isSuccess)
            is MviResult.RecordingResult -> {
                // Recording is mapped only once an active call id is known. A missing entry for
                // that id counts as not started, so it maps to the idle OnDemand or Persistent
                // state, or to Unavailable. The value is set synchronously and then read back for
                // the timer.
                activeViewState.activeCallId?.let {
                    _recordState.value = result.recordingStates[activeViewState.activeCallId].mapResultToRecordingState(result.callRecordingAvailability)
                    updateRecordingTimer(_recordState.value!!)
                }
            }
            is MviResult.VoiceQualityChanged -> {
                // Connection quality is updated only for results about the current active call.
                if (activeViewState.activeCallId == result.callId) {
                    activeViewState = activeViewState.copy(
                        connectionQuality = Connection.Mapper.from(result.quality)
                    )
                }
            }
            is MviResult.CallDurationChanged -> {
                // Only the matching call receives the new duration, and every other call in the
                // list is set to -1.
                activeViewState = activeViewState.copy(
                    callsList = activeViewState.callsList.map { call ->
                        if (call.callId == result.callId) {
                            call.copy(duration = result.duration)
                        } else {
                            call.copy(duration = -1)
                        }
                    }
                )
            }
            is MviResult.RecordingActionFailed -> {
                // Unlike the RecordingResult branch, this branch posts the value, so the revert to
                // OnDemand reaches observers asynchronously.
                setViewEffect(CallViewEffect.CallRecordingActionFailed)
                _recordState.postValue(RecordState.OnDemand)
            }
        }

        return activeViewState
    }

    /**
     * Merging needs at least two calls, all of them connected, and no existing merge. For example,
     * two connected unmerged calls give true, while a single call or one still dialing gives
     * false.
     */
    private fun CallSessionsInfo.mergeIsPossible(): Boolean {
        return this.calls.size >= 2 && this.calls.all { it.isConnected() } && !this.hasMergedCalls()
    }
}
