/*
 * Follows the call manager's session flow and keeps one incoming-call state for the first ringing
 * call. A newly ringing call gets a fresh state and a contact lookup that later fills in the
 * contact and explanation. A change that keeps the same ringing call only updates the multiline
 * flag. The answer and decline actions read ringingCallId, so they do nothing until a call has
 * rung.
 */
package com.dortevik.mobile.v2.call.callincoming.viewmodel

import androidx.lifecycle.viewModelScope
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ICallManager
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.sip.isActual
import com.dortevik.android.asl.sip.isRinging
import com.dortevik.android.asl.sip.models.CallInfoContaiter
import com.dortevik.mobile.v2.call.callincoming.IncomingCallViewState
import com.dortevik.mobile.v2.call.explanation.CallExplanation
import com.dortevik.mobile.viewmodelutils.BaseViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The ringing call: who calls (first from the number and name the call carries, then the contact
 * found for it), whether other calls are in progress, and through which own extension it came in.
 * Answering or declining goes to the call manager; the incoming screen closes when the call stops
 * ringing.
 */
class IncomingCallViewModelImpl @Inject constructor() : BaseViewModel<IncomingCallViewState>() {

    /**
     * Looked up again on each access; a manager under "call" of another type makes the cast throw.
     */
    private val callManager: ICallManager
        get() = ServiceManager.getInstance().getManager("call") as ICallManager

    private var ringingCallId: String? = null
    private var currentState: IncomingCallViewState? = null
    private var contactsJob: Job? = null

    init {
        viewModelScope.launch {
            // The emitted value is ignored; each emission re-reads the whole call list from
            // callSessionInfo. Collection ends when viewModelScope is cancelled.
            callManager.callSessionsFlow.collect { onCallsChanged(callManager.callSessionInfo.calls) }
        }
    }

    /**
     * Answers and holds the calls in progress.
     */
    fun accept() {
        ringingCallId?.let { callManager.pickUp(it, false) }
    }

    /**
     * Answers and ends the calls in progress.
     */
    fun acceptAndEndCurrent() {
        ringingCallId?.let { callManager.pickUp(it, true) }
    }

    fun decline() {
        ringingCallId?.let { callManager.endCall(it) }
    }

    private fun onCallsChanged(calls: List<CallInfoContaiter>) {
        // Only the first ringing call counts; with none, nothing is published and the last state
        // stays.
        val ringingCall = calls.firstOrNull { it.isRinging() } ?: return
        // E.g. ringing B plus actual A gives true; B alone gives false, since the ringing call
        // itself is excluded.
        val isMultilineCall = calls.any { it.callId != ringingCall.callId && it.isActual() }
        val state = currentState
        // A new ringing call resets contact and explanation; the same call only refreshes the
        // flag, so a found contact is not replaced by the initial one.
        if (state == null || ringingCall.callId != ringingCallId) {
            ringingCallId = ringingCall.callId
            publish(IncomingCallViewState(contact = initialContact(ringingCall), isMultilineCall = isMultilineCall))
            findContacts(ringingCall)
        } else if (state.isMultilineCall != isMultilineCall) {
            publish(state.copy(isMultilineCall = isMultilineCall))
        }
    }

    private fun findContacts(call: CallInfoContaiter) {
        // Stops an earlier call's lookup so its result can't overwrite the new call's.
        contactsJob?.cancel()
        contactsJob = viewModelScope.launch {
            val finder = callManager.contactsFinder ?: return@launch
            val remoteContact = withContext(Dispatchers.IO) { finder.getRemoteContactForCallId(call) }
            val selfContact = withContext(Dispatchers.IO) { finder.getSelfContactForCallId(call) }
            val state = currentState ?: return@launch
            // Drops a result for a call that is no longer the ringing one.
            if (call.callId != ringingCallId) {
                return@launch
            }
            // Copies currentState as read after the lookups, so a multiline change made meanwhile
            // is kept; a self contact that isn't an extension clears the explanation.
            publish(
                state.copy(
                    contact = remoteContact,
                    callExplanation = (selfContact as? Contact.Extension)?.let {
                        CallExplanation.IncomingCallExplanation(it)
                    }
                )
            )
        }
    }

    private fun publish(state: IncomingCallViewState) {
        currentState = state
        viewState = state
    }

    private fun initialContact(call: CallInfoContaiter): Contact {
        val number = call.callInfo.remoteNumber.orEmpty()
        return when {
            // An anonymous flag, or a number that Contact.Anonymous.hasNumber accepts, wins over
            // any name; a blank or missing name gives Unknown with the number, empty if absent.
            call.callInfo.isAnonymous || Contact.Anonymous.hasNumber(number) -> Contact.Anonymous
            !call.remoteName.isNullOrBlank() -> Contact.Remote(number, call.remoteName.orEmpty())
            else -> Contact.Unknown(number)
        }
    }
}
