/*
 * Keeps a synchronized registry of the current SIP calls by call id and tracks which one is
 * active. Calls enter and leave through updateCallInfo and removeCallInfo. Hold, unhold and merge
 * changes move the active id between calls. Incoming-call extras are stored per call and
 * re-applied on each update, so a later update without them keeps the earlier values. A separate
 * map holds the reason each call is to be ended.
 */
package com.dortevik.android.asl.sip

import com.dortevik.android.asl.sip.models.CallInfoContaiter
import com.dortevik.android.asl.sip.models.IncomingCallParams
import com.dortevik.android.asl.sip.telecom.EndCallReason
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.android.asl.utils.ContactUtils
import com.dortevik.callmanager.HoldState

class CallSessionsHolder(private val maxCallsSize: Int = DEFAULT_MAX_CALLS_COUNT) {

    /**
     * Stored containers keyed by call id, and the only source for every query below.
     */
    private val calls = mutableMapOf<String, CallInfoContaiter>()
    /**
     * Holds the reason each call id is to be ended; the first reason recorded for an id is kept.
     */
    private val callIdsForEndCall = mutableMapOf<String, EndCallReason>()
    /**
     * Holds the incoming-call extras for each call; an entry is removed only when its call is
     * removed.
     */
    private val incomingCallParams = mutableMapOf<String, IncomingCallParams>()
    var activeCallId: String? = null
        @Synchronized get
        private set

    @Synchronized
    @JvmOverloads
    fun updateCallInfo(
        callId: String,
        callInfoContainer: CallInfoContaiter,
        inceptionNumber: String? = null,
        remoteName: String? = null,
        distinctiveRingtoneUrl: String? = null
    ) {
        val isNewCall = calls[callId] == null
        processIncomingCallParams(inceptionNumber, remoteName, callInfoContainer, distinctiveRingtoneUrl)
        calls[callId] = callInfoContainer
        // A new call becomes active unless it is incoming while another call already exists. For
        // example, a first call of either kind is active at size 1, and a second outgoing call
        // becomes active, but a second incoming call at size 2 leaves the current active id
        // unchanged.
        if (isNewCall && !(callInfoContainer.isIncoming && calls.size > 1)) {
            activeCallId = callId
            ASLog.d(
                LOG_TAG + " updateCallInfo: callId = $callId, callState = ${callInfoContainer.callInfo.callState}" +
                        ", update activeCallId = $activeCallId"
            )
        }
    }

    @Synchronized
    fun updateHoldState(callId: String, holdState: HoldState) {
        // getCallInfoById returns a copy, so the new hold state is stored only by passing the copy
        // back through updateCallInfo. The call is already known, so that step does not move the
        // active id.
        getCallInfoById(callId)?.let {
            it.callInfo?.holdState = holdState
            updateCallInfo(callId, it)
        }
        updateActiveCallIfNeeded(callId, holdState)
    }

    @Synchronized
    fun mergeToActiveCall(callId: String) {
        val currentManagedCall = activeCall
        val newManagedCall = getCallInfoById(callId)

        if (currentManagedCall != null && newManagedCall != null) {
            newManagedCall.mergedWithCallId = currentManagedCall.callId
            // Both calls end up pointing at the active call's id, so the active call also counts
            // as merged in hasMergedCalls and isMerged checks.
            currentManagedCall.mergedWithCallId = currentManagedCall.callId
            newManagedCall.callInfo?.holdState = HoldState.PROCESSING
            updateCallInfo(currentManagedCall.callId, currentManagedCall)
            updateCallInfo(callId, newManagedCall)
        }
    }

    @Synchronized
    fun findMergedCalls(otherCall: CallInfoContaiter) =
        calls.values.filter { it.isMergedWith(otherCall) }

    @Synchronized
    fun removeCallInfo(callId: String) {
        ASLog.d(LOG_TAG + " removeCallInfo: callId = $callId")
        calls.remove(callId)
        incomingCallParams.remove(callId)
        // With a single call left it becomes active whatever its hold state; otherwise the first
        // unheld call is chosen, or null if there is none.
        if (activeCallId == callId) {
            activeCallId = tryToFindActiveCallId()
            ASLog.d(LOG_TAG + " removeCallInfo: update active call activeCallId = $activeCallId")
        }
    }

    @get:Synchronized
    val activeCall: CallInfoContaiter?
        get() = if (activeCallId != null) calls[activeCallId] else null

    /**
     * Lists every call except the active one; with no active id this is every call.
     */
    @get:Synchronized
    val inactiveCalls: List<CallInfoContaiter>
        get() {
            val inactiveCalls = mutableListOf<CallInfoContaiter>()
            calls.values.forEach {
                if (it.callId != activeCallId) {
                    inactiveCalls.add(it)
                }
            }
            return inactiveCalls
        }

    @get:Synchronized
    val ringingCall: CallInfoContaiter?
        get() = calls.values.firstOrNull { it.isRinging() }

    @Synchronized
    fun getCalls(): List<CallInfoContaiter> = calls.values.toList()

    @Synchronized
    fun hasActiveCallSessions(): Boolean = calls.isNotEmpty()

    @Synchronized
    fun hasMergedCalls(): Boolean = calls.values.any { !it.mergedWithCallId.isNullOrEmpty() }

    /**
     * Returns a copy, so changes a caller makes are not stored until the copy is passed back to
     * updateCallInfo.
     */
    @Synchronized
    fun getCallInfoById(callId: String) = calls[callId]?.copy()

    @Synchronized
    fun getCallInfoByRemoteNumber(remoteNumber: String): CallInfoContaiter? =
        calls.values.firstOrNull { ContactUtils.compareNumbers(it.callInfo.remoteNumber, remoteNumber) }

    /**
     * With the default limit of 2, a call can be placed only while fewer than two calls exist.
     */
    @Synchronized
    fun isAbleToPlaceCall() = calls.size < maxCallsSize

    @Synchronized
    fun isMultilineMode(): Boolean = calls.size > 1

    private fun updateActiveCallIfNeeded(callId: String, holdState: HoldState) {
        ASLog.d(LOG_TAG + " updateActiveCallIfNeeded: callId = $callId, holdState = $holdState")

        when (holdState) {
            HoldState.HOLD -> {
                if (activeCallId == callId) {
                    // If no replacement is found, the held call stays active.
                    tryToFindActiveCallId()?.let {
                        activeCallId = it
                        ASLog.d(LOG_TAG + " updateActiveCallIfNeeded: update active call activeCallId = $it")
                    }
                }
            }
            HoldState.UNHOLD -> {
                // Unholding a merged call activates the call it is merged with; for an unknown id
                // the active id becomes null.
                val newActiveCallId = calls[callId]?.run {
                    if (isMerged()) mergedWithCallId else callId
                }

                activeCallId = newActiveCallId
                ASLog.d(LOG_TAG + " updateActiveCallIfNeeded: update active call activeCallId = $newActiveCallId")
            }
            else -> return
        }
    }

    private fun tryToFindActiveCallId(): String? {
        ASLog.d(LOG_TAG + " tryToFindActiveCallId")
        // Returns null when there are no calls, and also when several calls exist and all are
        // held.
        return if (calls.values.size != 1) {
            return calls.values.firstOrNull {
                it.callInfo?.holdState == HoldState.UNHOLD
            }?.callId
        } else {
            calls.values.first().callId
        }
    }

    /**
     * Merges the non-blank params with the ones already stored for the call and applies them to the container.
     */
    private fun processIncomingCallParams(
        inceptionExt: String?,
        remoteName: String?,
        callInfoContaiter: CallInfoContaiter,
        distinctiveRingtoneUrl: String?
    ) {
        // Params are keyed by the container's own call id, not by the id passed to updateCallInfo.
        val callId = callInfoContaiter.callId

        if (!inceptionExt.isNullOrBlank()) {
            val remoteName = incomingCallParams[callId]?.remoteName
            val distinctiveRingtoneUrl = incomingCallParams[callId]?.distinctiveRingtoneUrl
            incomingCallParams[callId] = IncomingCallParams(inceptionExt, remoteName, distinctiveRingtoneUrl)
        }

        if (!remoteName.isNullOrBlank()) {
            // Blank values never erase stored ones; a missing inception number is stored as an
            // empty string.
            val inceptionExt = incomingCallParams[callId]?.inceptionNumber ?: ""
            val distinctiveRingtoneUrl = incomingCallParams[callId]?.distinctiveRingtoneUrl
            incomingCallParams[callId] = IncomingCallParams(inceptionExt, remoteName, distinctiveRingtoneUrl)
        }

        if (!distinctiveRingtoneUrl.isNullOrBlank()) {
            val inceptionExt = incomingCallParams[callId]?.inceptionNumber ?: ""
            val remoteName = incomingCallParams[callId]?.remoteName
            incomingCallParams[callId] = IncomingCallParams(inceptionExt, remoteName, distinctiveRingtoneUrl)
        }

        // The container's fields are overwritten only when params exist for this call.
        if (incomingCallParams[callId] != null) {
            callInfoContaiter.inceptionNumber = incomingCallParams[callId]?.inceptionNumber
            callInfoContaiter.remoteName = incomingCallParams[callId]?.remoteName
            callInfoContaiter.distinctiveRingtoneUrl = incomingCallParams[callId]?.distinctiveRingtoneUrl
        }
    }

    @Synchronized
    fun addCallIdToEndCall(callId: String, reason: EndCallReason) {
        if (!callIdsForEndCall.containsKey(callId)) {
            callIdsForEndCall[callId] = reason
        }
    }

    @Synchronized
    fun removeCallIdToEndCall(callId: String) {
        callIdsForEndCall.remove(callId)
    }

    @Synchronized
    fun clearCallIdsToEndCall() = callIdsForEndCall.clear()

    /**
     * Returns the stored map itself rather than a snapshot, so changes made through it affect the
     * holder.
     */
    @get:Synchronized
    val callIdsToEndCall: MutableMap<String, EndCallReason>
        get() = callIdsForEndCall


    /**
     * Ids with no recorded reason are treated as ended locally.
     */
    @Synchronized
    fun getCallReasonToEndCall(callId: String) = callIdsForEndCall
        .getOrDefault(callId, EndCallReason.LOCAL)

    companion object {
        private const val LOG_TAG = "CallSessionsHolder: "
        private const val DEFAULT_MAX_CALLS_COUNT = 2
    }

}
