/*
 * Toggles recording of the active call and reports per-call recording states together with the
 * account's recording availability. handle reacts only to ToggleRecording, while screen start and
 * active-call changes resend the current states. A toggle looks up the active call, its SIP call
 * id and the current account, then asks the repository to start or stop. On success it flips the
 * stored state and publishes it, and on failure it sends RecordingActionFailed instead. All state
 * lives in recordingStates, keyed by call id.
 */
package com.dortevik.android.asl.sip.interactor

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.callrecording.CallRecordingRepository
import com.dortevik.android.asl.callrecording.CallRecordingState
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ICallManager
import com.dortevik.android.asl.models.CallRecordingAvailability
import kotlinx.coroutines.runBlocking

internal class CallRecordingScenario(
    override val scenarioResultAction: (MviResult) -> Unit
) : BaseScenario(scenarioResultAction) {

    private val accountManager: IAccountManager =
        ServiceManager.getInstance().getManager("account") as IAccountManager
    private val callRecordingRepository = CallRecordingRepository()
    /**
     * Read once at construction, so later changes to the account's status are not reflected.
     */
    private val callRecordingAvailability =
        accountManager.getCurrentAccount()?.callRecordingStatus ?: CallRecordingAvailability.NOT_AVAILABLE
    private val recordingStates: MutableMap<String, CallRecordingState> = mutableMapOf()

    override fun getActions(): Set<ScenarioAction> {
        return setOf(ScenarioAction.ToggleRecording)
    }

    override fun handle(action: ScenarioAction) {
        if (action == ScenarioAction.ToggleRecording) {
            toggleRecording()
        }
    }

    private fun getCallManager() =
        ServiceManager.getInstance().getManager("call") as ICallManager

    override fun onScreenStart() = sendStates()

    override fun onScreenStop() {}

    override fun onActiveCallChanged() = sendStates()

    /**
     * runBlocking blocks the calling thread until the repository call returns.
     */
    private fun toggleRecording() = runBlocking {
        val callInfo = getCallManager().activeCall?.callInfo ?: return@runBlocking
        val callId: String = callInfo.callID ?: return@runBlocking
        val isRecording = recordingStates[callId]?.isStarted ?: false
        // Registers the call before the request because processNewRecordingState ignores unknown
        // ids. The stored flag keeps the old value until a success arrives.
        recordingStates[callId] = CallRecordingState(callId = callId, isStarted = isRecording)
        val sipCallId = getCallManager().getSipCallId(callId)
        if (sipCallId.isNullOrEmpty()) return@runBlocking
        val account = accountManager.getCurrentAccount() ?: return@runBlocking
        val request = if (isRecording) {
            callRecordingRepository.stopCallRecording(account.accountId, sipCallId)
        } else {
            callRecordingRepository.startCallRecording(account.accountId, sipCallId)
        }
        if (request is Result.Failure) {
            sendResult(MviResult.RecordingActionFailed)
        } else if (request is Result.Success) {
            // Example: a call with no entry counts as not recording, so start is requested, and on
            // success its state becomes started.
            processNewRecordingState(callId, !isRecording)
        }
    }

    private fun processNewRecordingState(callId: String, isStarted: Boolean) {
        if (recordingStates[callId] != null) {
            recordingStates[callId] = CallRecordingState(callId = callId, isStarted = isStarted)
            sendStates()
        }
    }

    private fun sendStates() {
        sendResult(MviResult.RecordingResult(recordingStates, callRecordingAvailability))
    }
}
