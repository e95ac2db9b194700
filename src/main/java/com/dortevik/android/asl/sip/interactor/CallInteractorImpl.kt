/*
 * Turns call-manager events into UI results. On construction it collects four call-manager flows
 * (call sessions, transfers, connection quality and audio route) on a main-thread scope. It caches
 * the latest session and audio route and maps each event to an MviResult emitted into _resultFlow.
 * User commands such as mute, hold, flip, park, transfer, merge and audio routing go to the call
 * manager, media manager or web action handler, and their outcomes are emitted the same way.
 * Per-call duration timers are started and stopped from each session update, released on screen
 * stop and rebuilt on screen start; onCleared cancels the scope.
 */
package com.dortevik.android.asl.sip.interactor

import android.os.CountDownTimer
import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.base.api.Status
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.audio.AudioRoute
import com.dortevik.android.asl.managers.audio.IMediaManager
import com.dortevik.android.asl.managers.call.CallSessionsInfo
import com.dortevik.android.asl.managers.interfaces.ICallManager
import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.android.asl.managers.interfaces.IPreferenceManager
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.mappers.AudioConnectionQuality
import com.dortevik.android.asl.sip.activeCall
import com.dortevik.android.asl.sip.callState
import com.dortevik.android.asl.sip.webactions.CallActionHandler
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.callmanager.CallState
import com.dortevik.jcc.types.CLTypes
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements business logic for scenarios when user is communicating with other users
 */
class CallInteractorImpl @Inject constructor() : BaseCallInteractor() {

    /**
     * Last session received. processCallSession compares it with the next one to choose the result
     * type, and onScreenStart replays it.
     */
    private var callSessionsInfo: CallSessionsInfo? = null

    /**
     * Latest (callId, route) pair from callAudioRouteFlow, kept so onScreenStart can re-post it to
     * a restarted screen.
     */
    private var callAudioRoute: Pair<String, AudioRoute>? = null

    /**
     * Set by parkCall and cleared by the next transfer event, so that event is reported as a
     * parking result instead of a transfer result. Only one pending park is tracked.
     */
    private var isInParking: Boolean = false

    /**
     * Main dispatcher, so collectors and emissions run on the main thread. SupervisorJob stops one
     * failing child from cancelling the others. The scope is cancelled in onCleared.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * Both scenarios report through the same emitResult path into _resultFlow.
     */
    override val scenarios = listOf<Scenario>(
        CallRecordingScenario { mviResult -> emitResult(_resultFlow, mviResult) },
        ContactsInfoScenario(coroutineScope) { mviResult -> emitResult(_resultFlow, mviResult) }
    )

    private val serviceManager: ServiceManager = ServiceManager.getInstance()

    /**
     * Managers are looked up on every access, not cached. The cast throws if the manager
     * registered under the key has another type.
     */
    private val callManager: ICallManager
        get() = serviceManager.getManager("call") as ICallManager

    private val accountManager: IAccountManager
        get() = serviceManager.getManager("account") as IAccountManager

    private val loggerManager: ILoggerManager
        get() = serviceManager.getManager("logger") as ILoggerManager

    private val mediaManager: IMediaManager
        get() = serviceManager.getManager("audio") as IMediaManager

    private val preferencesManager: IPreferenceManager
        get() = serviceManager.getManager("preference") as IPreferenceManager

    private val currentAccount: AccountModel?
        get() = accountManager.currentAccount

    /**
     * Call id captured by startTransferAttendedCall and checked by completeTransferAttendedCall.
     * It is empty until the first capture or when there was no active call.
     */
    private var attendeeCallId = ""

    private val callActionHandler by lazy { CallActionHandler() }

    /**
     * The controller calls back onDurationChanged, which forwards each tick as
     * CallDurationChanged.
     */
    private val callDurationController: CallDurationController = CallDurationControllerImpl(::onDurationChanged)

    private fun onDurationChanged(callId: String, duration: Long) {
        emitResult(_resultFlow, MviResult.CallDurationChanged(callId, duration))
    }

    init {
        // Each flow gets its own collector, so a slow handler on one flow does not hold back the
        // others' collection.
        coroutineScope.launch { callManager.callSessionsFlow.collect { processCallSession(it) } }
        coroutineScope.launch { callManager.callTransferFlow.collect { onTransferCall(it.first, it.second) } }
        coroutineScope.launch { callManager.connectionQualityFlow.collect { onCallQuality(it.first, it.second) } }
        coroutineScope.launch {
            callManager.callAudioRouteFlow.collect {
                callAudioRoute = it
                onCallAudioRoute(it.first, it.second)
            }
        }
    }

    /**
     * The previous session is swapped out before comparing, so later calls compare against this
     * one.
     */
    private fun processCallSession(newCallSession: CallSessionsInfo) {
        val currentCallSession = callSessionsInfo
        callSessionsInfo = newCallSession

        // Example: the active call stays "A" and stays CONNECTED while a held call changes, giving
        // only CallStatesChanged. If "A" moves from RINGING to CONNECTED, or the active id
        // changes, ActiveCallChanged is emitted instead. On the first session the id check passes
        // only when the new active id is null too.
        if (currentCallSession?.activeCallId == newCallSession.activeCallId) {
            if (newCallSession.activeCall()?.callState() == currentCallSession?.activeCall()?.callState()) {
                emitResult(_resultFlow, MviResult.CallStatesChanged(newCallSession, callManager.isAbleToPlaceCall))
                handleCallDuration(newCallSession)
                return
            }
        }

        emitResult(_resultFlow, MviResult.ActiveCallChanged(newCallSession, callManager.isAbleToPlaceCall))
        onActiveCallChanged()
        handleCallDuration(newCallSession)
    }

    /**
     * Only the active call in CONNECTED state keeps a running timer, seeded with its
     * connectionTime. Every other listed call is stopped. The full id list then lets the
     * controller stop timers of calls no longer in the session. Example: A active and connected, B
     * held, so A runs and B stops.
     */
    private fun handleCallDuration(callSessionsInfo: CallSessionsInfo) {
        val activeCallId = callSessionsInfo.activeCallId
        callSessionsInfo.calls.forEach { call ->
            if (call.callId == activeCallId && call.callInfo.callState == CallState.CONNECTED) {
                callDurationController.startTimer(call.callId, call.connectionTime)
            } else {
                callDurationController.stopTimer(call.callId)
            }
        }
        callDurationController.stopTimersForDisconnectedCalls(callSessionsInfo.calls.map { it.callId })
    }

    private fun onTransferCall(callId: String, isSuccess: Boolean) {
        if (isInParking) {
            isInParking = false
            emitResult(_resultFlow, MviResult.ParkingResult(callId, isSuccess))
        } else {
            emitResult(_resultFlow, MviResult.TransferResult(callId, isSuccess))
        }
    }

    private fun onCallQuality(callId: String, quality: AudioConnectionQuality) {
        emitResult(_resultFlow, MviResult.VoiceQualityChanged(callId, quality))
    }

    private fun onCallAudioRoute(callId: String, audioRoute: AudioRoute) {
        ASLog.d("CallInteractorImpl: onCallAudioRoute: audioRoute = $audioRoute, callId = $callId")
        emitResult(_resultFlow, MviResult.AudioMediaOutputChanged(callId, audioRoute))
    }

    override fun isOnMute(): Boolean {
        return callManager.isMicrophoneMute
    }

    /**
     * The new state is computed locally as the inverse of the value read, not read back after
     * setting.
     */
    override fun mute() {
        val isMute = callManager.isMicrophoneMute
        callManager.isMicrophoneMute = !isMute
        emitResult(_resultFlow, MviResult.MuteChanged(!isMute))
    }

    override fun endCall() {
        callManager.endCall()
    }

    override fun swapCalls(): Boolean {
        return callManager.swapCalls()
    }

    /**
     * Starts the 61-second countdown after asking the call manager to flip. Nothing here cancels
     * it, so its onFinish always reports success. Does nothing without an active call.
     */
    override fun flipCall() {
        callManager.activeCall?.callId?.let { callId ->
            callManager.flipCall(callId)
            startFlippingTimerAndUpdateCallStatus(callId)
        }
    }

    /**
     * Returns silently without an active call. Without a SIP call id, failure is reported at once.
     * Otherwise the countdown starts before the blocking web request runs on the IO dispatcher.
     * Only an ERROR status cancels it and reports failure; any other status leaves the timer to
     * report success when it finishes.
     */
    override suspend fun flipCallByWebRequest() {
        val activeCallId = callManager.activeCall?.callId ?: return
        val activeSipCallId = callManager.getSipCallId(activeCallId)
        if (activeSipCallId.isNullOrEmpty()) {
            emitResult(_resultFlow, MviResult.CallStatusChanged(activeCallId, CallStatus.Empty))
            emitResult(_resultFlow, MviResult.FlippingResult(activeCallId, false))
        } else {
            val timer = startFlippingTimerAndUpdateCallStatus(activeCallId)
            val flipResult = withContext(Dispatchers.IO) {
                callActionHandler.flipCall(
                    currentAccount?.accountId,
                    currentAccount?.ownerId,
                    activeSipCallId
                )
            }

            when (flipResult.status) {
                Status.ERROR -> {
                    timer.cancel()
                    emitResult(_resultFlow, MviResult.CallStatusChanged(activeCallId, CallStatus.Empty))
                    emitResult(_resultFlow, MviResult.FlippingResult(activeCallId, false))
                }
                else -> {}
            }
        }
    }

    // Counts the flip down for 61 seconds, updating the call status every second
    private fun startFlippingTimerAndUpdateCallStatus(callId: String): CountDownTimer {
        // onTick gets the remaining milliseconds, about 60000, 59000 and so on, and forwards them
        // as Flipping. onFinish clears the status and reports a successful flip. The started timer
        // is returned so callers can cancel it.
        return object : CountDownTimer(61000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                emitResult(_resultFlow, MviResult.CallStatusChanged(callId, CallStatus.Flipping(millisUntilFinished)))
            }

            override fun onFinish() {
                emitResult(_resultFlow, MviResult.CallStatusChanged(callId, CallStatus.Empty))
                emitResult(_resultFlow, MviResult.FlippingResult(callId, true))
            }
        }.apply {
            start()
        }
    }

    /**
     * Does nothing when there is no active call.
     */
    override fun hold(isHold: Boolean) {
        callManager.activeCall?.callId?.let { callId ->
            if (isHold) {
                callManager.hold(callId)
            } else {
                callManager.unhold(callId)
            }
        }
    }

    /**
     * Before the first session arrives nothing is replayed. Otherwise the cached session and audio
     * route are re-emitted, and duration timers released by onScreenStop are rebuilt from the
     * cached session.
     */
    override fun onScreenStart() {
        callSessionsInfo?.let {
            emitResult(_resultFlow, MviResult.ActiveCallChanged(it, callManager.isAbleToPlaceCall))
            callAudioRoute?.let { (callId, audioRoute) ->
                emitResult(_resultFlow, MviResult.AudioMediaOutputChanged(callId, audioRoute))
                ASLog.d("CallInteractorImpl: onScreenStart: re-post audioRoute = $audioRoute, callId = $callId")

            }
            handleCallDuration(it)
        }
        super.onScreenStart()
    }

    /**
     * Timers stay released until onScreenStart or the next session update calls
     * handleCallDuration.
     */
    override fun onScreenStop() {
        super.onScreenStop()
        callDurationController.release()
    }

    override fun onCleared() {
        super.onCleared()
        coroutineScope.cancel()
    }

    override fun endCall(callId: String) {
        callManager.endCall(callId)
    }

    override fun toggleAudio() {
        val mediaOutput = mediaManager.getMediaOutput()
        ASLog.d("CallInteractorImpl: toggleAudio: current mediaOutput = $mediaOutput")
        // Phone and speaker swap only when Bluetooth permission is granted and no headset is
        // connected. Any other current output leaves routing unchanged. If permission is missing
        // or a headset is connected, MultipleAudioOutputConnected is emitted instead.
        if (mediaManager.isBluetoothPermissionGranted && !mediaManager.isBluetoothHeadsetConnected) {
            val newOutput: IMediaManager.MediaOutput? = when (mediaOutput) {
                IMediaManager.MediaOutput.OUTPUT_PHONE -> IMediaManager.MediaOutput.OUTPUT_SPEAKER
                IMediaManager.MediaOutput.OUTPUT_SPEAKER -> IMediaManager.MediaOutput.OUTPUT_PHONE
                else -> null
            }
            newOutput?.let {
                ASLog.d("CallInteractorImpl: toggleAudio: newOutput = $it")
                mediaManager.setMediaOutput(it)
            }
        } else {
            emitResult(_resultFlow, MviResult.MultipleAudioOutputConnected)
        }
    }

    override fun setAudio(mediaOutput: IMediaManager.MediaOutput) {
        // Routing requests are ignored while a GSM call is active.
        if (callManager.isActiveGSMCall) {
            return
        }

        // Choosing a Bluetooth headset without permission records the request in preferences and
        // asks for an explanation instead of switching.
        if (IMediaManager.MediaOutput.OUTPUT_BLUETOOTH_HEADSET == mediaOutput &&
            !mediaManager.isBluetoothPermissionGranted) {
            preferencesManager.putBoolean("key_requested_bt_permission", true)
            emitResult(_resultFlow, MviResult.BluetoothPermissionExplanationNeeded)
            return
        }

        mediaManager.setMediaOutput(mediaOutput)
    }

    override fun parkCall(slotNumber: Int) {
        // Set before parkCall so a transfer event raised for it is reported as parking. The
        // Parking status is emitted only if there is an active call.
        isInParking = true
        callManager.parkCall(slotNumber)
        callManager.activeCall?.callId?.let { callId ->
            emitResult(_resultFlow, MviResult.CallStatusChanged(callId, CallStatus.Parking(slotNumber)))
        }
    }

    override suspend fun toggleRecording() {
        handleScenarioAction(ScenarioAction.ToggleRecording)
    }

    override fun transferToVoicemail(ext: String) {
        // On failure the active call, if any, gets a failed TransferResult. The event is logged
        // either way, with the action depending on whether ext matches the account's own
        // extension.
        if (callManager.transferCallToVoicemail(ext)) {
            emitResult(_resultFlow, MviResult.TransferToVoicemail(ext))
        } else {
            callSessionsInfo?.activeCallId?.let { callId ->
                emitResult(_resultFlow, MviResult.TransferResult(callId, false))
            }
        }
        val gaAction = if (currentAccount?.extension == ext) {
            CLTypes.GaAction.GA_TRANSFER_TO_MY_VOICEMAIL
        } else {
            CLTypes.GaAction.GA_TRANSFER_TO_ANOTHER_VOICEMAIL
        }
        loggerManager.logCSLEventUIEvent(CLTypes.GaCategory.GA_CAT_TRANSFER, gaAction)
    }

    override fun transferToNumber(number: String) {
        // Failure is reported under the active call id. The log action is the same on success and
        // failure.
        if (callManager.transferCallToNumber(number)) {
            emitResult(_resultFlow, MviResult.TransferToNumber(number))
        } else {
            callSessionsInfo?.activeCallId?.let { callId ->
                emitResult(_resultFlow, MviResult.TransferResult(callId, false))
            }
        }
        loggerManager.logCSLEventUIEvent(
            CLTypes.GaCategory.GA_CAT_TRANSFER,
            CLTypes.GaAction.GA_TRANSFER_TO_AN_EXTENSION
        )
    }

    override fun startTransferAttendedCall() {
        // Records the current active call as the one to hand over later.
        attendeeCallId = callSessionsInfo?.activeCallId ?: ""
    }

    override fun completeTransferAttendedCall() {
        val activeCall = callSessionsInfo?.activeCallId
        // If the recorded call has gone, failure is reported under its id and the current active
        // call is ended. Otherwise success is reported under the recorded id and failure under the
        // active id. Only this branch logs.
        val isCallExist = callSessionsInfo?.calls?.any { containter ->
            containter.callId == attendeeCallId
        } ?: false

        if (!isCallExist) {
            emitResult(_resultFlow, MviResult.TransferResult(attendeeCallId, false))
            activeCall?.let {
                endCall(it)
            }

        } else {
            if (callManager.transferAttendeeCallToActiveCall(attendeeCallId)) {
                emitResult(_resultFlow, MviResult.TransferResult(attendeeCallId, true))
            } else if (activeCall != null) {
                emitResult(_resultFlow, MviResult.TransferResult(activeCall, false))
            }
            loggerManager.logCSLEventUIEvent(
                CLTypes.GaCategory.GA_CAT_TRANSFER,
                CLTypes.GaAction.GA_TRANSFER_TO_AN_EXTENSION
            )
        }
    }

    override fun mergeCall() {
        val activeCallId = callSessionsInfo?.activeCallId ?: ""
        // Takes the first call that is not active. Example: calls [A, B] with B active gives A.
        // With a single call the target is the empty string.
        val targetCallId = callSessionsInfo?.calls?.firstOrNull { it.callId != activeCallId }?.callId ?: ""
        callManager.mergeCallToActiveCall(targetCallId)
    }

    override fun sendDtmf(dialTone: Int) {
        callManager.activeCall?.let { call ->
            callManager.sendDtmf(call.callId, dialTone)
        }
    }

    /**
     * Launches a coroutine per result so non-suspending callers do not wait for collectors.
     */
    private fun <T: MviResult> emitResult(flow: MutableSharedFlow<T>, result: T) {
        coroutineScope.launch { flow.emit(result) }
    }

    companion object {
        const val MINIMUM_NUM_CALLS_FOR_3_WAY_CALL = 2
    }
}
