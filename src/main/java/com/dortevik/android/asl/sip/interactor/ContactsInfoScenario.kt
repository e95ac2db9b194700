package com.dortevik.android.asl.sip.interactor

import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IAccountPreferencesManager
import com.dortevik.android.asl.managers.interfaces.ICallManager
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.sip.activeCall
import com.dortevik.callmanager.CallType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Finds the contacts the call screen shows: the other party of every call, and for the active call
 * who it is made from (outgoing) or which own extension it came in through (incoming). Lookups run
 * whenever the screen starts or the active call changes; a newer lookup replaces an older one.
 */
internal class ContactsInfoScenario(
    private val coroutineScope: CoroutineScope,
    override val scenarioResultAction: (MviResult) -> Unit
) : BaseScenario(scenarioResultAction) {

    private var lookupJob: Job? = null

    private val serviceManager: ServiceManager
        get() = ServiceManager.getInstance()

    private val callManager: ICallManager
        get() = serviceManager.getManager("call") as ICallManager

    private val accountPreferencesManager: IAccountPreferencesManager
        get() = serviceManager.getManager("account_prefs") as IAccountPreferencesManager

    override fun getActions(): Set<ScenarioAction> = emptySet()

    override fun handle(action: ScenarioAction) {}

    override fun onScreenStart() = findContacts()

    override fun onScreenStop() {}

    override fun onActiveCallChanged() = findContacts()

    override fun onCleared() {
        lookupJob?.cancel()
    }

    private fun findContacts() {
        lookupJob?.cancel()
        lookupJob = coroutineScope.launch {
            // The finder exists only while call sessions exist.
            val finder = callManager.contactsFinder ?: return@launch
            val sessions = callManager.callSessionInfo
            val contacts = withContext(Dispatchers.IO) {
                sessions.calls.associate { it.callId to finder.getRemoteContactForCallId(it) }
            }
            sendResult(MviResult.ContactInfoReceived(contacts))

            val activeCall = sessions.activeCall() ?: return@launch
            if (activeCall.callInfo.callType == CallType.OUTGOING) {
                sendOutgoingCallerData(activeCall.callInfo.isAnonymous)
            } else {
                val selfContact = withContext(Dispatchers.IO) { finder.getSelfContactForCallId(activeCall) }
                // Only a call that came in through one of the account's extensions has an
                // explanation to show.
                if (selfContact is Contact.Extension) {
                    sendResult(MviResult.ContactDataForInceptionNumberReceived(selfContact))
                }
            }
        }
    }

    /**
     * The caller id the account presents on outgoing calls; a withheld caller id (or an anonymous
     * call) shows as anonymous. Without a stored caller id nothing is shown.
     */
    private suspend fun sendOutgoingCallerData(isAnonymousCall: Boolean) {
        val advanced = withContext(Dispatchers.IO) { accountPreferencesManager.advancedPreferencesLocal }
        val isBlocked = isAnonymousCall || advanced?.isBlockedCallerIdChosen == true
        val callerNumber = advanced?.outgoingCallerId.orEmpty()
        if (isBlocked || callerNumber.isNotEmpty()) {
            sendResult(MviResult.ContactDataForOutgoingCallReceived(isBlocked, callerNumber))
        }
    }
}
