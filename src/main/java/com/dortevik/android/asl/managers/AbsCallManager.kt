/*
 * Coordinates VoIP calls between the Android Telecom framework, a bound SipService that drives the
 * SIP stack, and observers that read the flows exposed here. A call is first registered with
 * Telecom; when Telecom asks for its Connection, a placeholder state goes into CallSessionsHolder
 * and the SIP command is sent through execute, which queues commands until the service is bound
 * and a background job has initialized the stack. Call state events from the event bus update the
 * holder, republish callSessionsFlow and the notifications, and push the matching state back into
 * Telecom. When the last session disconnects the service is unbound, and a release requested
 * during a call finishes only once no sessions remain.
 */
package com.dortevik.android.asl.managers

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.telecom.Connection

import com.dortevik.android.asl.BaseApp
import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.events.ActiveSessionInProgressEvent
import com.dortevik.android.asl.events.CallAttemptNotPermittedByTelecom
import com.dortevik.android.asl.events.CallSessionAlreadyInProgressEvent
import com.dortevik.android.asl.events.CallStateChangedEvent
import com.dortevik.android.asl.events.CallTransferResultEvent
import com.dortevik.android.asl.events.MultipleCallsCountRestrictionEvent
import com.dortevik.android.asl.events.PermissionBluetoothRequestedInCallEvent
import com.dortevik.android.asl.events.PermissionNotGrantedCallMissedEvent
import com.dortevik.android.asl.events.RestrictionEventType
import com.dortevik.android.asl.events.StartSipFailedEvent
import com.dortevik.android.asl.login.interactors.LoginInteractor
import com.dortevik.android.asl.managers.audio.AudioRoute
import com.dortevik.android.asl.managers.audio.IMediaManager
import com.dortevik.android.asl.managers.call.CallSessionsInfo
import com.dortevik.android.asl.managers.interfaces.IAccountPreferencesManager
import com.dortevik.android.asl.managers.interfaces.ICallManager
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.android.asl.managers.interfaces.ILoginManager
import com.dortevik.android.asl.managers.interfaces.IPreferenceManager
import com.dortevik.android.asl.managers.interfaces.PjSipPublisher
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.CellularConfig
import com.dortevik.android.asl.models.mappers.AudioConnectionQuality
import com.dortevik.android.asl.executor.JobRunnable
import com.dortevik.android.asl.executor.WorkerJob
import com.dortevik.android.asl.sip.CallManagerContactsFinder
import com.dortevik.android.asl.sip.CallManagerContactsFinderImpl
import com.dortevik.android.asl.sip.CallManagerNativeWrapperProvider
import com.dortevik.android.asl.sip.CallMediaController
import com.dortevik.android.asl.sip.CallNotificationController
import com.dortevik.android.asl.sip.CallSessionsHolder
import com.dortevik.android.asl.sip.FakeStateGenerator
import com.dortevik.android.asl.sip.SipService
import com.dortevik.android.asl.sip.StateBroadcastHelper
import com.dortevik.android.asl.sip.events.SipDestroyedEvent
import com.dortevik.android.asl.sip.models.CallAvailabilityInfo
import com.dortevik.android.asl.sip.models.CallInfoContaiter
import com.dortevik.android.asl.sip.telecom.AccountData
import com.dortevik.android.asl.sip.telecom.CallConnectionState
import com.dortevik.android.asl.sip.telecom.ConnectionListener
import com.dortevik.android.asl.sip.telecom.DisconnectType
import com.dortevik.android.asl.sip.telecom.EndCallReason
import com.dortevik.android.asl.sip.telecom.TelecomCallManager
import com.dortevik.android.asl.sip.telecom.TelecomManagerFactory
import com.dortevik.android.asl.sip.isMerged
import com.dortevik.android.asl.sip.isInitializing
import com.dortevik.android.asl.sip.isPendingConnected
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.android.asl.utils.PermissionsChecker
import com.dortevik.android.asl.utils.ThreadUtils
import com.dortevik.android.asl.utils.registerBusSubscriber
import com.dortevik.android.asl.utils.unregisterBusSubscriber
import com.dortevik.callmanager.CallState
import com.dortevik.callmanager.CallType
import com.dortevik.callmanager.HoldState
import com.dortevik.callmanager.VoiceQuality

import java.util.Queue
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedDeque

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

import org.greenrobot.eventbus.Subscribe

/**
 * Subclasses supply processCellularCall and may override needProcessAsVoipCall. Telecom reaches
 * this class through ConnectionListener, because each Connection created here receives this
 * instance as its listener.
 */
abstract class AbsCallManager(context: Context) :
    AbsManager(context), ICallManager, PjSipPublisher, ConnectionListener {

    /**
     * Set in createNewCall from the app's call session component and cleared in stop; while it is
     * null, executeNotificationUpdate logs and drops every notification update.
     */
    private var callNotificationController: CallNotificationController? = null
    /**
     * Created by setupContactsFinder when a call is processed and cleared in stop; every access
     * goes through the synchronized helpers.
     */
    private var _contactsFinder: CallManagerContactsFinderImpl? = null
    /**
     * Cached mute flag that the setter changes only after the service accepts it; it is reset to
     * false when the last session ends and re-applied by onCallConnected.
     */
    private var mIsMicrophoneMute = false
    @JvmField
    protected var mIsSoundDeviceEnabled = false
    @Volatile
    protected var mService: SipService? = null
    /**
     * Set by release; from then on onCallDisconnected finishes the release when the last session
     * ends, instead of unholding a remaining call.
     */
    private var releaseIndicator = false
    /**
     * Commands waiting for the stack to start. It is a concurrent deque because execute adds from
     * caller threads while the start job polls. A non-empty queue also counts as a call in
     * progress for hasActiveCall, pickUp and decline.
     */
    val mPostponedTasksQueue: Queue<Runnable> = ConcurrentLinkedDeque()
    /**
     * Starts as true, so onAppGoesForeground runs only after the app reports leaving the
     * background.
     */
    private var isInBackgroundMode = true

    protected val telecomCallManager: TelecomCallManager =
        TelecomManagerFactory.getTelecomManager(mContext)

    /**
     * Produces the initial call state that createNewCall stores before the stack has reported
     * anything about the call.
     */
    private val fakeStateGenerator = FakeStateGenerator()

    override val connectionQualityFlow: SharedFlow<Pair<String, AudioConnectionQuality>>
        get() = _connectionQualityFlow.asSharedFlow()
    /**
     * The three event flows use the default MutableSharedFlow with no replay, so a collector only
     * sees values emitted while it is subscribed. Emission always goes through coroutineScope.
     */
    private val _connectionQualityFlow = MutableSharedFlow<Pair<String, AudioConnectionQuality>>()

    override val callTransferFlow: SharedFlow<Pair<String, Boolean>>
        get() = _callTransferFlow.asSharedFlow()
    private val _callTransferFlow = MutableSharedFlow<Pair<String, Boolean>>()

    override val callAudioRouteFlow: SharedFlow<Pair<String, AudioRoute>>
        get() = _callAudioRouteFlow.asSharedFlow()
    private val _callAudioRouteFlow = MutableSharedFlow<Pair<String, AudioRoute>>()

    /**
     * Built with the same limit of two that the restriction event reports when a new call is
     * refused.
     */
    private val callSessionsHolder = CallSessionsHolder(MAX_MULTIPLE_CALLS_RESTRICTION)

    override val callSessionsFlow: StateFlow<CallSessionsInfo>
        get() = _callSessionsFlow.asStateFlow()
    /**
     * The initial value is read from callSessionsHolder. This only works because the holder is
     * declared above, since Kotlin runs property initializers in declaration order.
     */
    private val _callSessionsFlow = MutableStateFlow(generateCallSessionsInfo())

    override val callAvailabilityFlow: StateFlow<CallAvailabilityInfo>
        get() = _callAvailabilityFlow.asStateFlow()
    /**
     * Stays UNKNOWN until the first query in checkTelecomAvailability emits a result.
     */
    private val _callAvailabilityFlow =
        MutableStateFlow(CallAvailabilityInfo.UNKNOWN)

    private val callMediaController = CallMediaController()

    /**
     * Audio routes requested while a call was not UNHOLD. publishHoldState applies one when that
     * call becomes UNHOLD, and onCallDisconnected drops the entry. Plain HashMap with no locking.
     */
    private val pendingAudioRouteChanges: MutableMap<String?, AudioRoute> = HashMap()
    /**
     * Filled by pickUp and consumed once by applyPendingMultilineActions when that call connects.
     */
    private val pendingMultilineActions: MutableMap<String?, MultilineAction> = HashMap()
    /**
     * Main dispatcher with a SupervisorJob, so a failing child does not cancel the others. release
     * cancels the scope, and any launch after that is dropped without emitting.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * Placed after telecomCallManager and _callAvailabilityFlow so both are initialized when the
     * availability check reads them.
     */
    init {
        checkTelecomAvailability()
    }

    /**
     * Continues startup once bindService, called from startInternal, succeeds. It keeps the bound
     * service reference and runs the stack start off the main thread.
     */
    private val mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            // The cast assumes SipService hands back its in-process LocalBinder.
            val binder = iBinder as SipService.LocalBinder
            mService = binder.getService()
            // Subscribes to StartSipFailedEvent, CallStateChangedEvent, CallTransferResultEvent
            // and SipDestroyedEvent. onSipDestroyed unsubscribes only when no service is bound.
            registerBusSubscriber(this@AbsCallManager)

            // Runs in the background. It initializes the stack with the current SIP account and
            // configuration, then drains the commands that execute queued while the service was
            // unbound.
            val runnable: JobRunnable = object : JobRunnable() {
                override fun onJobRun() {
                    val currentAccountSip = accountManager.currentAccountSip
                    val configuration = configurationManager.configuration
                    // The stack cannot start without an account or a configuration, so the queued
                    // commands are dropped and the service is unbound.
                    if (currentAccountSip == null || configuration == null) {
                        mPostponedTasksQueue.clear()
                        stop()
                        return
                    }
                    // Log upload stays disabled while the stack runs; stop turns it back on.
                    loggerManager.setUploadDisabled(true)

                    mService?.initializeStack(this@AbsCallManager.context, currentAccountSip, configuration)

                    val activeCall = activeCall
                    // A call that already reached CONNECTING or CONNECTED before initialization
                    // would never get its media switched on by onCallConnecting, so this is done
                    // here, unless a cellular call holds the audio.
                    if (activeCall != null && !isActiveGSMCall && isServiceAvailable()) {
                        val callState = activeCall.callInfo.callState
                        if ((callState == CallState.CONNECTING || callState == CallState.CONNECTED) &&
                            !mIsSoundDeviceEnabled
                        ) {
                            ASLog.d("GSMCallStateReceiver: Ooma call media will be turned on")
                            mIsSoundDeviceEnabled = true
                            mService?.setSoundDeviceEnabled(true)
                        }
                    }

                    // Drains in FIFO order on the job thread. Commands that execute adds meanwhile
                    // are also queued because the queue is not empty, so they run here in order
                    // instead of jumping ahead.
                    var task: Runnable?
                    while (mPostponedTasksQueue.poll().also { task = it } != null) {
                        task?.run()
                    }
                }

                override fun onJobFinish() {}
            }

            // Tagged and grouped with the companion constants, and keyed for single-instance
            // handling by JOB_INSTANCE_ID.
            mJobManager.addJobInBackground(
                WorkerJob.Builder()
                    .tags(JOB_TAG)
                    .groupId(JOB_GROUP_ID)
                    .singleInstanceBy(JOB_INSTANCE_ID)
                    .runnable(runnable)
                    .build()
            )
        }

        // Android calls this only when the bound service is lost, not after unbindService. Passing
        // true ends every known call in Telecom and removes it from the holder.
        override fun onServiceDisconnected(componentName: ComponentName) {
            mService = null
            onSipDestroyed(true)
        }
    }

    protected fun isServiceAvailable(): Boolean = mService != null

    /**
     * Once the result is AVAILABLE, later calls return at once. Otherwise every call starts a
     * fresh query on the IO dispatcher and emits its result.
     */
    override fun checkTelecomAvailability() {
        if (_callAvailabilityFlow.value == CallAvailabilityInfo.AVAILABLE) {
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            val telecomAvailability: CallAvailabilityInfo = telecomCallManager.telecomAvailability
            _callAvailabilityFlow.emit(telecomAvailability)
        }
    }

    /**
     * Without the mandatory VoIP permissions the call is not registered with Telecom; only a
     * missed-call event is posted.
     */
    override fun handleIncomingCall(
        remoteName: String?,
        remoteNumber: String,
        inceptionNumber: String?,
        callId: String,
        distinctiveRingtoneUrl: String?
    ) {
        if (PermissionsChecker.isVoipCallMandatoryPermissionsGranted(context)) {
            tryToRegisterCallInTelecom(
                CallType.INCOMING,
                remoteName,
                remoteNumber,
                false,
                inceptionNumber,
                callId,
                distinctiveRingtoneUrl
            )
        } else {
            serviceManager.eventBus.post(PermissionNotGrantedCallMissedEvent())
        }
    }

    /**
     * The subclass decides whether the number goes out as a VoIP call through Telecom or through
     * processCellularCall.
     */
    override fun makeCall(number: String, isAnonymous: Boolean) {
        if (needProcessAsVoipCall(number)) {
            tryToRegisterCallInTelecom(
                CallType.OUTGOING,
                "",
                number,
                isAnonymous,
                null,
                null,
                null
            )
        } else {
            processCellularCall(number)
        }
    }

    /**
     * Applies three checks in order: the holder's multiple-call limit, a session that already
     * exists for the same number, and finally Telecom's own permission. The Connection and SIP
     * work start later, when Telecom asks for a Connection.
     */
    private fun tryToRegisterCallInTelecom(
        callType: CallType,
        remoteName: String?,
        number: String,
        isAnonymous: Boolean,
        inceptionNumber: String?,
        callId: String?,
        distinctiveRingtoneUrl: String?
    ) {
        val eventBus = serviceManager.eventBus
        if (!callSessionsHolder.isAbleToPlaceCall()) {
            ASLog.e("${LOG_TAG}tryToRegisterCallInTelecom: Unable to place a call due to current restrictions")
            // The restriction event tells the UI whether an incoming call was missed or an
            // outgoing one failed.
            val type =
                if (callType == CallType.INCOMING) RestrictionEventType.MISSED_INCOMING_CALL else RestrictionEventType.FAILED_OUTGOING_CALL
            eventBus.post(
                MultipleCallsCountRestrictionEvent(
                    MAX_MULTIPLE_CALLS_RESTRICTION, type
                )
            )
            return
        }

        val callInfoByRemoteNumber = callSessionsHolder.getCallInfoByRemoteNumber(number)
        if (callInfoByRemoteNumber != null) {
            ASLog.e("${LOG_TAG}tryToRegisterCallInTelecom: Unable to place a call to the same phone number $number")
            // Only an outgoing attempt is reported; an incoming duplicate for the same number is
            // dropped without an event.
            if (callType == CallType.OUTGOING) {
                eventBus.post(CallSessionAlreadyInProgressEvent(callInfoByRemoteNumber))
            }
            return
        }
        // Throws IllegalArgumentException when there is no current account, and nothing here
        // catches it.
        val accountData = prepareAccountData()
        val isPlacedAsVoip = if (callType == CallType.OUTGOING) {
            telecomCallManager.placeOutgoingCall(accountData, number, isAnonymous)
        } else {
            // An incoming call without a callId cannot be registered and is reported as not
            // permitted by Telecom.
            if (callId != null) {
                telecomCallManager.placeIncomingCall(
                    accountData,
                    remoteName,
                    number,
                    inceptionNumber,
                    callId,
                    distinctiveRingtoneUrl
                )
            } else {
                false
            }
        }
        if (!isPlacedAsVoip) {
            ASLog.e("${LOG_TAG}tryToRegisterCallInTelecom: Unable to place a call, attempt was not permitted by Telecom")
            eventBus.post(CallAttemptNotPermittedByTelecom())
        }
    }

    protected abstract fun processCellularCall(number: String?)

    /**
     * The base rule ignores the number and uses the account's local calling preference; subclasses
     * may decide per number.
     */
    protected open fun needProcessAsVoipCall(number: String): Boolean {
        return accountPreferencesManager.callingModeLocal == CellularConfig.CallingPreference.VOIP
    }

    /**
     * Called after Telecom has created the incoming Connection. It stores the placeholder state,
     * broadcasts the start, sets RINGING in Telecom, and then has the stack start the SIP side
     * through execute, which binds the service if needed.
     */
    private fun processIncomingVoipCall(
        callId: String, remoteName: String?, number: String,
        inceptionNumber: String?, distinctiveRingtoneUrl: String?
    ) {
        setupContactsFinder()
        val contaiter = createNewCall(
            callId,
            remoteName,
            number,
            CallType.INCOMING, false, inceptionNumber, distinctiveRingtoneUrl
        )
        StateBroadcastHelper.broadcastCallStartedIntent(context, contaiter, false)
        onCallNew(callId, CallType.INCOMING)
        execute {
            mService?.startSip(callId, number)
        }
    }

    override fun getSipCallId(callId: String): String? {
        ASLog.d("${LOG_TAG}getSipCallId: for calId = $callId")
        // Returns null while no service is bound, since the mapping exists only inside the stack.
        if (!isServiceAvailable()) {
            return null
        }
        val sipCallId: String? = mService?.getSipCallId(callId)
        ASLog.d("${LOG_TAG}getSipCallId: sipCallId = $sipCallId")
        return sipCallId
    }

    /**
     * Each manager below is looked up by its string key on every access and cast; if the key is
     * missing or the type is wrong, the cast fails with an exception.
     */
    private val serviceManager: ServiceManager
        get() = ServiceManager.getInstance()

    private val configurationManager: IConfigurationManager
        get() = serviceManager.getManager("configuration") as IConfigurationManager

    private val loggerManager: ILoggerManager
        get() = serviceManager.getManager("logger") as ILoggerManager

    private val preferencesManager: IPreferenceManager
        get() = serviceManager.getManager("preference") as IPreferenceManager

    private val mediaManager: IMediaManager
        get() = serviceManager.getManager("audio") as IMediaManager

    private val accountManager: IAccountManager
        get() = serviceManager.getManager("account") as IAccountManager

    private val accountPreferencesManager: IAccountPreferencesManager
        get() = serviceManager.getManager("account_prefs") as IAccountPreferencesManager

    private val loginManager: ILoginManager
        get() = serviceManager.getManager("login") as ILoginManager

    /**
     * BIND_AUTO_CREATE creates the service when needed; the rest of startup continues in
     * mConnection.onServiceConnected.
     */
    private fun startInternal() {
        ASLog.d("$LOG_TAG startInternal")
        val context = context
        context.bindService(Intent(context, SipService::class.java), mConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Ignored while unbound; otherwise it tears down the service binding.
     */
    @Subscribe
    fun onStartSipFailedEvent(event: StartSipFailedEvent) {
        if (!isServiceAvailable()) {
            return
        }
        stop()
    }

    /**
     * Order of teardown: post the pending Bluetooth-permission event, re-enable log upload, drop
     * the call session component and notification controller, clear the contacts finder, and
     * finally unbind on the UI thread.
     */
    override fun stop() {
        ASLog.d("${LOG_TAG}stop: trying stop CallManager")
        postBluetoothPermissionRequestedInCallIfNeeded()
        loggerManager.setUploadDisabled(false)
        BaseApp.app.removeCallSessionComponent()
        callNotificationController = null
        clearContactsFinder()
        ThreadUtils.performOnUiThread {
            try {
                // unbindService throws IllegalArgumentException when nothing is bound. The
                // exceptions are logged, and mService is cleared only after a successful unbind.
                context.unbindService(mConnection)
                mService = null
            } catch (iae: IllegalArgumentException) {
                ASLog.e("An error occurred during the calling service stop.")
            } catch (e: IllegalStateException) {
                ASLog.e("An error occurred during the calling service stop.")
            }
        }
    }

    // -----------------------------------------------------
    // Call functions
    // -----------------------------------------------------
    private fun hangUp(callId: String): Boolean {
        // Clearing the queue discards every command that has not run yet, such as a pending
        // startSip or makeCall. The return value is true when nothing was sent to the stack; the
        // callers shown here ignore it.
        mPostponedTasksQueue.clear()
        if (!isServiceAvailable()) {
            return true
        }

        ASLog.d("Hanging up the call...")
        // The LOCAL reason is recorded so that onCallDisconnected or onSipDestroyed can report it
        // to Telecom.
        callSessionsHolder.addCallIdToEndCall(callId, EndCallReason.LOCAL)
        mService?.hangupCall(callId, false)
        // The mute flag is reset once no session remains, so the next call does not start muted.
        if (!callSessionsHolder.hasActiveCallSessions()) {
            mIsMicrophoneMute = false
        }
        return false
    }

    private fun decline(callId: String) {
        // Goes ahead when the service is bound or a start is pending, because commands queued
        // before the stack starts still run.
        if (!isServiceAvailable() && mPostponedTasksQueue.isEmpty()) {
            return
        }
        // Behind a startSip still waiting for the stack, or the stack would not know the call yet.
        execute { mService?.hangupCall(callId, true) }
        // The REJECTED reason is reported to Telecom when the call disconnects or the stack is
        // destroyed.
        callSessionsHolder.addCallIdToEndCall(callId, EndCallReason.REJECTED)
    }

    /**
     * Unknown ids are ignored. A merged call ends together with every call merged with it.
     */
    override fun endCall(callId: String) {
        val callById = getCallById(callId) ?: return
        if (callById.isMerged()) {
            for (container in callSessionsHolder.findMergedCalls(callById)) {
                endCallInternal(container.callId)
            }
        } else {
            endCallInternal(callId)
        }
    }

    /**
     * A CONNECTED call is hung up; any other state, such as ringing or dialing, is declined.
     */
    private fun endCallInternal(callId: String) {
        // Hang up call
        val callById = getCallById(callId) ?: return
        if (callById.callInfo.callState == CallState.CONNECTED) {
            hangUp(callId)
        } else {
            decline(callId)
        }
    }

    /**
     * Returns true whenever an active call id exists, even if that call is no longer in the holder
     * by the time endCall(callId) runs.
     */
    override fun endCall(): Boolean {
        val activeCallId = callSessionsHolder.activeCallId
        return if (activeCallId != null) {
            endCall(activeCallId)
            true
        } else {
            ASLog.e("${LOG_TAG}endCall: unable to end call because there is no active call right now")
            false
        }
    }

    override fun pickUp(callId: String) {
        pickUp(callId, false)
    }

    /**
     * With endOtherCalls every other call is ended first. Otherwise HOLD_OTHER is recorded so the
     * other calls are held only when this one reaches CONNECTED. The answer itself runs now or
     * waits behind a pending start.
     */
    override fun pickUp(callId: String, endOtherCalls: Boolean) {
        if (endOtherCalls) {
            endAllCallsExceptNew(callId)
        } else {
            pendingMultilineActions[callId] = MultilineAction.HOLD_OTHER
        }
        if (isServiceAvailable() || !mPostponedTasksQueue.isEmpty()) {
            execute { mService?.answerCall(callId) }
        }
    }

    /**
     * PROCESSING is published before the stack call and is replaced by HOLD or UNHOLD in
     * publishHoldState. Telecom is set ON_HOLD without waiting for that confirmation.
     */
    override fun hold(callId: String) {
        if (!isServiceAvailable()) {
            return
        }
        callSessionsHolder.updateHoldState(callId, HoldState.PROCESSING)
        notifyAboutCallSessionChanges()
        mService?.holdCall(callId)
        telecomCallManager.setCallConnectionState(callId, CallConnectionState.ON_HOLD)
    }

    /**
     * Same as hold: PROCESSING is published first, and Telecom is set ACTIVE before the stack
     * confirms.
     */
    override fun unhold(callId: String) {
        if (!isServiceAvailable()) {
            return
        }
        callSessionsHolder.updateHoldState(callId, HoldState.PROCESSING)
        notifyAboutCallSessionChanges()
        mService?.resumeCall(callId)
        telecomCallManager.setCallConnectionState(callId, CallConnectionState.ACTIVE)
    }

    override fun getHoldState(callId: String): HoldState? {
        return callSessionsHolder.getCallInfoById(callId)?.callInfo?.holdState
    }

    override fun sendDtmf(callId: String, keyCode: Int) {
        if (!isServiceAvailable()) {
            return
        }
        mService?.sendDtmf(callId, keyCode)
    }

    /**
     * Only swaps when there is an active call and exactly one inactive one. For example, with A
     * active and B held, A is held and B resumed, and true is returned without waiting for either
     * confirmation.
     */
    override fun swapCalls(): Boolean {
        if (callSessionsHolder.hasActiveCallSessions()) {
            val activeCall = callSessionsHolder.activeCall
            val inactiveCalls = callSessionsHolder.inactiveCalls
            if (activeCall != null && inactiveCalls.size == 1) {
                val callToBeActive = inactiveCalls[0]
                hold(activeCall.callId)
                unhold(callToBeActive.callId)
                return true
            }
        }
        return false
    }

    /**
     * Sends each code as its own request, in the order given; nothing is sent while unbound.
     */
    fun sendDtmfCodes(callId: String, vararg codes: Int) {
        if (!isServiceAvailable()) {
            return
        }
        for (code in codes) {
            mService?.sendDtmf(callId, code)
        }
    }

    /**
     * Reads the last stored call dump, or an empty string when there is none.
     */
    override val sessionStatistics: String get() {
        return preferencesManager.getString("key_last_call_dump", "")
    }

    override val isActiveGSMCall: Boolean get() {
        return telecomCallManager.isActiveGSMCall
    }

    override val isActiveOomaCall: Boolean get() {
        return callSessionsHolder.hasActiveCallSessions()
    }

    /**
     * Clears the incoming notification of the call the holder reports as ringing, if there is one.
     */
    override fun hideRingingCallNotification() {
        ASLog.d("${LOG_TAG}hideRingingCallNotification")
        val ringingCall = callSessionsHolder.ringingCall
        if (ringingCall != null) {
            clearCallNotification(true, ringingCall.callId)
        } else {
            ASLog.e("${LOG_TAG}hideRingingCallNotification: There is no call in the Ringing state to hide.")
        }
    }

    /**
     * Called by the SIP layer; the mapped quality is emitted on the main dispatcher and paired
     * with the call id.
     */
    override fun publishAudioQuality(callId: String, voiceQuality: VoiceQuality) {
        val quality = AudioConnectionQuality.Mapper.from(voiceQuality)
        coroutineScope.launch {
            _connectionQualityFlow.emit(callId to quality)
        }
    }

    /**
     * Confirmation from the stack after hold or resume. It replaces PROCESSING in the holder and
     * republishes the sessions.
     */
    override fun publishHoldState(callId: String, isHold: Boolean) {
        ASLog.d("${LOG_TAG}publishHoldState: isHold = $isHold, callId = $callId")
        val holdState = if (isHold) HoldState.HOLD else HoldState.UNHOLD
        callSessionsHolder.updateHoldState(callId, holdState)
        notifyAboutCallSessionChanges()

        val contaiter = callSessionsHolder.getCallInfoById(callId)
        // A route requested while the call was held is applied now that it is UNHOLD, and it is
        // removed first so it is applied only once.
        if (holdState == HoldState.UNHOLD && contaiter != null && pendingAudioRouteChanges.containsKey(
                callId
            )
        ) {
            val audioRoute = pendingAudioRouteChanges[callId]
            if (audioRoute != null) {
                pendingAudioRouteChanges.remove(callId)
                ASLog.d("${LOG_TAG}publishHoldState: Trying to set pending audio route change... audioRoute = $audioRoute, callId = $callId")
                setAudioRoute(contaiter, audioRoute)
            }
        }
    }

    /**
     * While a call is ringing nothing is posted; otherwise the current active call, if any, is
     * announced to the UI.
     */
    protected fun onAppGoesForeground() {
        if (callSessionsHolder.ringingCall == null) {
            val activeCall = callSessionsHolder.activeCall
            if (activeCall != null) {
                eventBus.post(ActiveSessionInProgressEvent(activeCall))
            }
        }
    }

    private fun onAppGoesBackground() {
    }

    /**
     * The setter does nothing unless a service is bound and a session is active, so a request made
     * before any call is not remembered.
     */
    override var isMicrophoneMute: Boolean get() {
        return mIsMicrophoneMute
    }

    set(enabled) {
        if (!isServiceAvailable() || !isActiveOomaCall) {
            return
        }
        mIsMicrophoneMute = enabled
        mService?.muteMicrophone(enabled)
    }

    // -----------------------------------------------------
    // Utils functions
    // -----------------------------------------------------
    private fun isReadyForCalling(): Boolean {
        // Commands run only for an active user session whose account has one of the three calling
        // modes.
        val sessionActive = loginManager.isUserSessionActive
        val callingModeIsDetected = isOutboundCallingMode || isInboundAndOutboundMode ||
                isInboundCallingMode
        return sessionActive && callingModeIsDetected
    }

    /**
     * Also true for INBOUND_AND_OUTBOUND, so these three checks overlap on purpose.
     */
    override val isOutboundCallingMode: Boolean
        get() {
            val currentAccount = accountManager.currentAccount
            return currentAccount != null &&
                    (currentAccount.callingMode === AccountModel.CallMode.INBOUND_AND_OUTBOUND
                            || currentAccount.callingMode === AccountModel.CallMode.OUTBOUND)
        }

    override val isInboundAndOutboundMode: Boolean
        get() {
            val currentAccount = accountManager.currentAccount
            return currentAccount != null &&
                    currentAccount.callingMode === AccountModel.CallMode.INBOUND_AND_OUTBOUND
        }

    override val isInboundCallingMode: Boolean
        get() {
            val currentAccount = accountManager.currentAccount
            return currentAccount != null && (currentAccount.callingMode ===
                    AccountModel.CallMode.INBOUND_AND_OUTBOUND || currentAccount.callingMode ===
                    AccountModel.CallMode.INBOUND)
        }

    override val isAbleToPlaceCall: Boolean
        get() = callSessionsHolder.isAbleToPlaceCall()

    /**
     * Queued commands count as an active call, because a call being set up may still be waiting
     * for the stack to start.
     */
    override fun hasActiveCall(): Boolean =
        callSessionsHolder.hasActiveCallSessions() || !mPostponedTasksQueue.isEmpty()

    override fun getCallById(callId: String): CallInfoContaiter? {
        return callSessionsHolder.getCallInfoById(callId)
    }

    override val calls: List<CallInfoContaiter>
        get() = callSessionsHolder.getCalls()

    override val activeCall: CallInfoContaiter?
        get() = callSessionsHolder.activeCall

    override val callSessionInfo: CallSessionsInfo
        get() = generateCallSessionsInfo()

    /**
     * This and the two properties below return null while no service is bound.
     */
    override val remoteDtmf: String?
        get() = if (isServiceAvailable()) mService?.remoteDtmf else null

    override val callIncomingPacketLoss: String?
        get() = if (isServiceAvailable()) mService?.callIncomingPacketLoss.toString() else null

    override val currentCodecName: String?
        get() = if (isServiceAvailable()) mService?.currentCodecName else null

    /**
     * The setter only records the mode and reacts when the app comes to the foreground; the
     * background hook does nothing.
     */
    override var isBackgroundModeEnabled: Boolean get() {
        return isInBackgroundMode
    }

    set(enabled) {
        isInBackgroundMode = enabled
        if (enabled) {
            onAppGoesBackground()
        } else {
            onAppGoesForeground()
        }
    }

    /**
     * Cancels the scope first, so no flow emissions happen after release. With calls still held
     * and the service bound, all calls are hung up, and stop is deferred to onCallDisconnected
     * through releaseIndicator. Always returns true.
     */
    override fun release(): Boolean {
        super.release()
        ASLog.d("${LOG_TAG}release this = $this")
        releaseIndicator = true
        coroutineScope.cancel()
        preferencesManager.removeKey("last_called_number")
        if (callSessionsHolder.getCalls().isEmpty() || !isServiceAvailable()) {
            stop()
        } else {
            // Tries to hang up a call. If it's in progress, waits till a call is finished before calling the stop()
            mService?.hangupAllCalls()
        }
        return true
    }

    override fun changeTransport(transport: SipService.Transport?) {
        if (isServiceAvailable()) {
            // A null transport is sent to the stack as ordinal 0.
            mService?.changeTransport(transport?.ordinal ?: 0)
        }
    }

    /**
     * Called when Telecom needs the incoming Connection. The Connection is created with this class
     * as its listener before the SIP side is started.
     */
    override fun getCallConnectionAndConnectToIncomingCall(
        remoteName: String?,
        number: String,
        inceptionNumber: String?,
        callId: String,
        ringtoneUrl: String?
    ): Connection {
        ASLog.d("${LOG_TAG}creating Incoming call connection, callId = $callId")
        val connection = telecomCallManager.createNewCallConnection(
            callId, number, prepareAccountData(), this
        )
        processIncomingVoipCall(callId, remoteName, number, inceptionNumber, ringtoneUrl)
        return connection
    }

    /**
     * Built without a call id, for attempts that cannot be served.
     */
    override val failedConnection: Connection
        get() = telecomCallManager.createFailedCallConnection(null)

    override fun getCallConnectionAndPerformOutgoingCall(
        number: String,
        isAnonymous: Boolean
    ): Connection {
        // A fresh random id is shared by the Telecom Connection and the SIP call.
        val callId: String = generateCallId()
        ASLog.d("${LOG_TAG}creating Outgoing call connection, callId = $callId")
        val connection = telecomCallManager.createNewCallConnection(
            callId, number, prepareAccountData(), this
        )
        processOutgoingVoipCall(callId, number, isAnonymous)
        return connection
    }

    /**
     * Unlike the incoming path, the notification is updated right away. Holding the other calls is
     * done inside execute, so it runs in order with any command already queued before makeCall.
     */
    private fun processOutgoingVoipCall(callId: String, number: String, isAnonymous: Boolean) {
        setupContactsFinder()
        val contaiter = createNewCall(
            callId,
            "",
            number,
            CallType.OUTGOING,
            isAnonymous,
            null,
            null
        )
        StateBroadcastHelper.broadcastCallStartedIntent(context.applicationContext, contaiter, true)
        onCallNew(callId, CallType.OUTGOING)
        updateCallNotification(generateCallSessionsInfo())
        loggerManager.logPowerSaveModeIfEnabled()
        loggerManager.logDataSaverModeIfApplicable()
        execute {
            // All other calls for outgoing call should be placed on Hold
            holdAllCallsExceptNew(callId)
            mService?.makeCall(callId, number, isAnonymous)
        }
    }

    // -----------------------------------------------------
    // Audio routing
    // -----------------------------------------------------
    @Throws(IllegalArgumentException::class)
    private fun prepareAccountData(): AccountData {
        // Throws when there is no current account; the account's login, display name and SIP login
        // are what Telecom receives.
        val currentAccount = accountManager.currentAccount ?: throw IllegalArgumentException(
            "There are " +
                    "no current active account"
        )
        return AccountData(
            currentAccount.login,
            currentAccount.displayName,
            currentAccount.sipLogin
        )
    }

    /**
     * Only an UNHOLD call has its Telecom route changed now. A held or PROCESSING call keeps the
     * route pending until publishHoldState sees UNHOLD. The flow is emitted either way, so
     * observers see the requested route before it is applied.
     */
    private fun setAudioRoute(call: CallInfoContaiter, audioRoute: AudioRoute) {
        val callId = call.callId
        val isActiveCall = call.callInfo.holdState == HoldState.UNHOLD
        if (isActiveCall) {
            telecomCallManager.setConnectionAudioRoute(callId, audioRoute)
        } else {
            ASLog.d("${LOG_TAG}setAudioRoute added pending audio change audioRoute = $audioRoute, callId = $callId")
            pendingAudioRouteChanges[callId] = audioRoute
        }
        ASLog.d("${LOG_TAG}setAudioRoute publishing audioRoute = $audioRoute, callId = $callId")
        coroutineScope.launch {
            _callAudioRouteFlow.emit(callId to audioRoute)
        }
    }

    /**
     * Returns INVALID when there is no active call; otherwise it returns whatever Telecom reports
     * for the active Connection.
     */
    override fun getAudioRoute(): AudioRoute? {
        ASLog.d("${LOG_TAG}getAudioRoute")
        val activeCall = callSessionsHolder.activeCall
        if (activeCall != null) {
            val activeCallId = activeCall.callId
            val audioRoute = telecomCallManager.getConnectionAudioRoute(activeCallId)
            ASLog.d("${LOG_TAG}getAudioRoute: audioRoute = $audioRoute for activeCallId = $activeCallId")
            return audioRoute
        }
        return AudioRoute.INVALID
    }

    /**
     * Applies to the active call only; with no active call the request is logged and dropped.
     */
    override fun setAudioRoute(audioRoute: AudioRoute) {
        ASLog.d("${LOG_TAG}setAudioRoute: audioRoute = $audioRoute")
        val activeCall = callSessionsHolder.activeCall
        if (activeCall != null) {
            setAudioRoute(activeCall, audioRoute)
        } else {
            ASLog.d("${LOG_TAG}setAudioRoute there is no active call.")
        }
    }

    // -----------------------------------------------------
    // Callbacks - Start
    // -----------------------------------------------------
    fun onSipDestroyed(removeActiveCalls: Boolean) {
        ASLog.d("$LOG_TAG onSipDestroyed(), removeActiveCalls $removeActiveCalls")
        // true only comes from a lost service connection. It ends every known call in Telecom as
        // LOCAL and empties the holder.
        if (removeActiveCalls) {
            for (container in callSessionsHolder.getCalls()) {
                telecomCallManager.endCall(container.callId, EndCallReason.LOCAL)
                callSessionsHolder.removeCallInfo(container.callId)
            }
        }
        // disconnect selected calls for demand!
        for ((key, value) in callSessionsHolder.callIdsToEndCall) {
            // Each recorded reason, such as LOCAL from hangUp or REJECTED from decline, is now
            // reported to Telecom.
            ASLog.d("$LOG_TAG onSipDestroyed(), removeDisconnectedCall: $key")
            telecomCallManager.endCall(key, value)
        }
        // Cleared so that no reason is reported twice.
        callSessionsHolder.clearCallIdsToEndCall()
        // A new binding may already have subscribed again in onServiceConnected, and unsubscribing
        // then would cut off that instance's events.
        if (!isServiceAvailable()) {
            ASLog.d("$LOG_TAG onSipDestroyed(): clearing eventBus")
            unregisterBusSubscriber(this)
        } else {
            // event subscribers from new service instance are hear too!
            ASLog.d("$LOG_TAG onSipDestroyed(): new instance of service present, skip clearing evenBus")
        }
    }

    /**
     * Sent when the service tears the stack down; the holder's calls stay, and only the recorded
     * end reasons are reported.
     */
    @Subscribe
    fun onSipDestroyedEvent(e: SipDestroyedEvent?) {
        onSipDestroyed(false)
    }

    @Subscribe
    fun onCallStateChangedEvent(event: CallStateChangedEvent) {
        // Events from a service that is no longer bound are ignored.
        if (!isServiceAvailable()) {
            return
        }
        val callInfoContainer = event.callInfoContainer
        if (callInfoContainer != null) {
            onCallStateChanged(callInfoContainer)
        } else {
            ASLog.e("${LOG_TAG}onCallStateChangedEvent: Incorrect event, CallInfoContaiter is null!")
        }
    }

    @Subscribe
    fun onCallTransferResultEvent(event: CallTransferResultEvent) {
        if (!isServiceAvailable()) {
            return
        }
        // Emits the transfer result for the given call id on the main dispatcher.
        coroutineScope.launch {
            _callTransferFlow.emit(event.callId to event.transferred)
        }
    }

    /**
     * The holder records the merge first. The call is then resumed, because the one being merged
     * is on hold, and merged into the active call in the stack. Returns true as soon as the
     * request is sent.
     */
    override fun mergeCallToActiveCall(callId: String): Boolean {
        if (!isServiceAvailable()) {
            return false
        }
        val activeCall = activeCall
        ASLog.d("${LOG_TAG}Trying to merge call: $callId")
        if (activeCall != null) {
            ASLog.d("${LOG_TAG}call was merged")
            val activeCallId = activeCall.callId
            callSessionsHolder.mergeToActiveCall(callId)
            //resume call that is actually merged at time
            mService?.resumeCall(callId)
            mService?.mergeCall(activeCallId, callId)
            notifyAboutCallSessionChanges()
            return true
        } else {
            ASLog.d("${LOG_TAG}call wasn't merged")
            return false
        }
    }

    /**
     * The holder and observers are updated before the per-state callbacks, so those callbacks see
     * the new state. States not listed below only update the published snapshot.
     */
    private fun onCallStateChanged(callStateInfo: CallInfoContaiter) {
        val callInfo = callStateInfo.callInfo
        val callState = callInfo.callState
        val callID = callInfo.callID
        val callType = callInfo.callType
        ASLog.d("${LOG_TAG}onCallStateChanged: callState = $callState, callId = $callID")
        // Broadcast call right away
        updateCallsLocally(callID, callStateInfo)
        notifyAboutCallSessionChanges()

        // Some callbacks
        when (callState) {
            CallState.NEW -> onCallNew(callID, callType)
            CallState.CONNECTING -> onCallConnecting(callID, callType)
            CallState.PENDING_CONNECTED -> onCallPendingConnected(callID, callType)
            CallState.CONNECTED -> onCallConnected(callID, callType)
            CallState.DISCONNECTED, CallState.FAILED -> onCallDisconnected(callID, callType)
            else -> {
                // do nothing
            }
        }
    }

    private fun updateCallsLocally(callId: String, callInfoContainer: CallInfoContaiter) {
        callSessionsHolder.updateCallInfo(callId, callInfoContainer)
    }

    /**
     * A StateFlow drops a value equal to the current one, so repeating an unchanged snapshot does
     * not reach collectors again.
     */
    private fun publishCallSessions(callSessionsInfo: CallSessionsInfo) {
        _callSessionsFlow.value = callSessionsInfo
    }

    private fun updateCallNotification(callSessionsInfo: CallSessionsInfo) {
        executeNotificationUpdate { notificationController ->
            notificationController.updateCallNotifications(
                context, callSessionsInfo.calls,
                callSessionsInfo.activeCallId
            )
        }
    }

    private fun showIncomingCallNotification(callSessionsInfo: CallSessionsInfo) {
        executeNotificationUpdate { notificationController ->
            notificationController.showIncomingCallNotification(
                context, callSessionsInfo.calls,
                callSessionsInfo.activeCallId
            )
        }
    }

    private fun clearCallNotification(isIncoming: Boolean, callId: String) {
        executeNotificationUpdate { notificationController ->
            notificationController.clearCallNotification(
                context, isIncoming, callId
            )
        }
    }

    /**
     * A snapshot of the holder's calls and its active call id, used both for callSessionsFlow and
     * for the notifications.
     */
    private fun generateCallSessionsInfo() = CallSessionsInfo(
        callSessionsHolder.getCalls(),
        callSessionsHolder.activeCallId
    )

    /**
     * Publishes to the flow first and then refreshes the notifications from the same snapshot.
     */
    private fun notifyAboutCallSessionChanges() {
        val callSessionInfo = generateCallSessionsInfo()
        publishCallSessions(callSessionInfo)
        updateCallNotification(callSessionInfo)
    }

    /**
     * Runs right after a call is created and again if the stack reports NEW. INCOMING maps to
     * RINGING and any other type to DIALING.
     */
    private fun onCallNew(callId: String, callType: CallType) {
        val connectionState = if (callType == CallType.INCOMING)
            CallConnectionState.RINGING else CallConnectionState.DIALING
        ASLog.d("${LOG_TAG}onCallNew: Set $connectionState state in Telecom, callId = $callId, callType = $callType")
        telecomCallManager.setCallConnectionState(callId, connectionState)
    }

    /**
     * The media device is switched on only once, and only while a service is bound.
     */
    private fun onCallConnecting(callId: String, callType: CallType) {
        if (!mIsSoundDeviceEnabled && isServiceAvailable()) {
            ASLog.d("${LOG_TAG}onCallConnecting: Ooma call media will be turned on, callId = $callId, callType = $callType")
            mIsSoundDeviceEnabled = true
            mService?.setSoundDeviceEnabled(true)
        }
    }

    private fun onCallPendingConnected(callId: String, callType: CallType) {
        ASLog.d("${LOG_TAG}onCallPendingConnected: Trying to hide call notification if needed...")
        hideCallNotificationIfNeeded(callId, callType)
    }

    /**
     * Re-applying the mute through the setter sends it to the stack for this call. A recorded
     * HOLD_OTHER then holds the other calls, and Telecom is marked ACTIVE last.
     */
    private fun onCallConnected(callId: String, callType: CallType) {
        if (mIsMicrophoneMute && getHoldState(callId) != HoldState.HOLD) {
            // Re-apply the microphone mute to the connected call unless it is on hold.
            isMicrophoneMute = true
        }
        ASLog.d("${LOG_TAG}onCallConnected: Trying to hold all calls except a new incoming one...")
        applyPendingMultilineActions(callId)
        ASLog.d("${LOG_TAG}onCallConnected: Trying to hide call notification if needed...")
        hideCallNotificationIfNeeded(callId, callType)

        telecomCallManager.setCallConnectionState(callId, CallConnectionState.ACTIVE)
    }

    /**
     * Removes the call and its pending route and action, republishes the sessions, and hides an
     * incoming notification. The remaining sessions then decide between finishing a pending
     * release, resuming one call, or stopping.
     */
    private fun onCallDisconnected(callId: String, callType: CallType) {
        ASLog.d("${LOG_TAG}onCallDisconnected: callId = $callId, releaseIndicator = $releaseIndicator")
        callSessionsHolder.removeCallInfo(callId)
        pendingAudioRouteChanges.remove(callId)
        pendingMultilineActions.remove(callId)
        notifyAboutCallSessionChanges()
        ASLog.d("${LOG_TAG}onCallDisconnected: Trying to hide call notification if needed...")
        hideCallNotificationIfNeeded(callId, callType)
        // If merged calls remain after this removal, the current active call is ended too,
        // together with the calls merged with it.
        if (callSessionsHolder.hasMergedCalls()) {
            endCall()
        }
        val isActiveCallSessionsPresent = callSessionsHolder.hasActiveCallSessions()

        // Try to release Call Manager if it was pending in background.
        if (releaseIndicator) {
            // The end is recorded for onSipDestroyed to report to Telecom after the service is
            // stopped.
            callSessionsHolder.addCallIdToEndCall(callId, EndCallReason.LOCAL)
            // Only when no session remains is the deferred release finished and the logout check
            // run.
            if (!isActiveCallSessionsPresent) {
                ASLog.d("${LOG_TAG}onCallDisconnected: trying to release CallManager")
                release()
                logoutIfNeeded()
            }
            return
        }

        // Unhold call in other cases
        if (isActiveCallSessionsPresent) {
            val callReason = callSessionsHolder.getCallReasonToEndCall(callId)
            callSessionsHolder.removeCallIdToEndCall(callId)
            telecomCallManager.endCall(callId, callReason)
            unholdOneCall()
        } else {
            // For the last call, the Telecom end is deferred: LOCAL is recorded, stop unbinds the
            // service, and onSipDestroyed reports the end later.
            callSessionsHolder.addCallIdToEndCall(callId, EndCallReason.LOCAL)
            mIsMicrophoneMute = false
            stop()
            logoutIfNeeded()
        }
    }

    /**
     * The flag is removed after posting, so the event is sent at most once per request.
     */
    private fun postBluetoothPermissionRequestedInCallIfNeeded() {
        val request = preferencesManager.getBoolean("key_requested_bt_permission", false)
        if (request) {
            serviceManager.eventBus.post(PermissionBluetoothRequestedInCallEvent())
            preferencesManager.removeKey("key_requested_bt_permission")
        }
    }

    /**
     * Only incoming calls have a ringing notification and ringer to stop.
     */
    private fun hideCallNotificationIfNeeded(callId: String, callType: CallType) {
        if (callType == CallType.INCOMING) {
            ASLog.d("${LOG_TAG}hideCallNotificationIfNeeded: trying to clear incoming call notification... callId = $callId")
            clearCallNotification(true, callId)
            mediaManager.stopRinger()
        }
    }

    /**
     * Checked only once no calls remain.
     */
    private fun logoutIfNeeded() {
        ASLog.d("${LOG_TAG}No active calls, check for logout")
        LoginInteractor.instance.logoutIfNeeded()
    }

    // -----------------------------------------------------
    // TelecomManager CallBacks
    // -----------------------------------------------------
    override fun onAnswer(callId: String) {
        // Answering from Telecom keeps the other calls and holds them once this call connects.
        pickUp(callId)
    }

    /**
     * Ignored for unknown ids. Otherwise the incoming notification is shown from the current
     * snapshot.
     */
    override fun onShowIncomingCallUi(callId: String, number: String) {
        ASLog.d("${LOG_TAG}onShowIncomingCallUi: callId = $callId, number = $number")
        val callInfo = getCallById(callId)
        if (callInfo != null) {
            val callInfoDetails = callInfo.callInfo
            val callState = callInfo.callInfo.callState
            ASLog.d("${LOG_TAG}onShowIncomingCallUi: broadcast callInfoContainer = $callInfo, callInfo = $callInfoDetails, callState = $callState")
            showIncomingCallNotification(generateCallSessionsInfo())
            // A self-managed call rings through the app's own ringer, with the caller's ringtone.
            mediaManager.setAudioStream(IMediaManager.MediaStream.STREAM_RING, IMediaManager.MediaOutput.OUTPUT_NONE, number)
        }
    }

    /**
     * Does nothing unless more than one call exists. It skips the new call, calls still
     * initializing or pending connection, and calls already on HOLD. For example, with A connected
     * and B new, only A is held. hold itself does nothing while unbound.
     */
    private fun holdAllCallsExceptNew(newCallId: String) {
        ASLog.d("${LOG_TAG}holdAllCallsExceptNew: trying to hold all calls except new call callId = $newCallId")
        val calls = callSessionsHolder.getCalls()
        if (calls.size > 1) {
            for (container in calls) {
                val callId = container.callId
                if (newCallId == callId) {
                    continue
                }
                if (container.isInitializing() || container.isPendingConnected()) {
                    ASLog.d("${LOG_TAG}holdAllCallsExceptNew: there is no need to hold call callId = $callId, it is new")
                    continue
                }
                if (container.callInfo.holdState != HoldState.HOLD) {
                    ASLog.d("${LOG_TAG}holdAllCallsExceptNew: hold call callId = $callId")
                    hold(callId)
                } else {
                    ASLog.d("${LOG_TAG}holdAllCallsExceptNew: there is no need to hold call callId = $callId, it is already on hold")
                }
            }
        }
    }

    /**
     * The entry is removed before it is checked, so an action is applied at most once per call.
     */
    private fun applyPendingMultilineActions(callId: String) {
        val multilineAction = pendingMultilineActions[callId]
        pendingMultilineActions.remove(callId)
        if (multilineAction === MultilineAction.HOLD_OTHER) {
            holdAllCallsExceptNew(callId)
        }
    }

    /**
     * Uses endCall, so calls merged with an ended call end too.
     */
    private fun endAllCallsExceptNew(newCallId: String) {
        ASLog.d("${LOG_TAG}endAllCallsExceptNew: trying to end all calls except new call callId = $newCallId")
        for (container in callSessionsHolder.getCalls()) {
            val callId = container.callId
            if (newCallId == callId) {
                continue
            }
            endCall(callId)
        }
    }

    /**
     * Acts only when exactly one call is left, and resumes it unless it is still being set up or
     * is already UNHOLD.
     */
    private fun unholdOneCall() {
        ASLog.d("${LOG_TAG}unholdOneCall: trying to unhold a call")
        val calls = callSessionsHolder.getCalls()
        if (calls.size == 1) {
            val container = calls[0]
            val callId = container.callId
            if (container.isInitializing() || container.isPendingConnected()) {
                ASLog.d("${LOG_TAG}unholdOneCall: there is no need to unhold call callId = $callId, it is new")
                return
            }
            if (container.callInfo.holdState == HoldState.UNHOLD) {
                ASLog.d("${LOG_TAG}unholdOneCall: there is no need to unhold call callId = $callId, it is already active")
            } else {
                ASLog.d("${LOG_TAG}unholdOneCall: unhold a call callId = $callId")
                unhold(callId)
            }
        }
    }

    /**
     * REJECT declines and DISCONNECT hangs up directly; any other type goes through endCall, which
     * also ends merged calls.
     */
    override fun onDisconnect(callId: String, disconnectType: DisconnectType) {
        when (disconnectType) {
            DisconnectType.REJECT -> decline(callId)
            DisconnectType.DISCONNECT -> hangUp(callId)
            else -> endCall(callId)
        }
    }

    /**
     * Telecom's silence request has no effect here.
     */
    override fun onSilence(callId: String) {
    }

    /**
     * Telecom's hold and unhold requests use the same paths as the app's own requests.
     */
    override fun onHold(callId: String) {
        hold(callId)
    }

    override fun onUnhold(callId: String) {
        unhold(callId)
    }

    // -----------------------------------------------------
    // CallBacks - End
    // -----------------------------------------------------
    override val isLibraryBuildDebug: Boolean
        get() = CallManagerNativeWrapperProvider.getInstance().isLibraryBuildDebug

    private fun generateCallId(): String {
        // Random UUIDs make collisions with existing call ids practically impossible.
        return UUID.randomUUID().toString()
    }

    /**
     * Dropped when no calling mode is set or the session is inactive. Runs at once when bound and
     * no task waits for the stack's start. Otherwise it is queued behind them (a bind is requested
     * when unbound), and the queue runs once the stack is started.
     */
    protected fun execute(task: Runnable) {
        if (!isReadyForCalling()) {
            ASLog.w("Unable to perform CallManager command. Call mode is not chosen...")
            return
        }
        // A non-empty queue means a start is pending or being drained, and running the task now
        // would put it ahead of earlier commands.
        if (isServiceAvailable() && mPostponedTasksQueue.isEmpty()) {
            task.run()
        } else {
            if (mPostponedTasksQueue.add(task)) {
                // A bind is requested only when no service is bound; with a bound service the
                // start job drains the queue.
                if (!isServiceAvailable()) startInternal()
            } else {
                ASLog.e("Unable to add a task to the CallManager queue.")
            }
        }
    }

    /**
     * A fun interface, so the notification helpers can pass lambdas that receive a controller that
     * is known to be non-null.
     */
    fun interface NotificationUpdateTask {
        fun run(callNotificationController: CallNotificationController)
    }

    private fun executeNotificationUpdate(notificationUpdateTask: NotificationUpdateTask) {
        // Read into a local, because stop may set the field to null at any time.
        val callNotificationController = this.callNotificationController
        if (callNotificationController == null) {
            ASLog.e("${LOG_TAG}executeNotificationUpdate: CallNotificationController should be presented!")
            return
        }
        notificationUpdateTask.run(callNotificationController)
    }

    /**
     * Stores the placeholder state together with the caller details, fetches the notification
     * controller, and notifies the media controller for the first session only.
     */
    private fun createNewCall(
        callId: String,
        remoteName: String?,
        number: String,
        callType: CallType,
        isAnonymous: Boolean,
        inceptionNumber: String?,
        distinctiveRingtoneUrl: String?
    ): CallInfoContaiter {
        // Checked before the new call is stored; afterwards the holder would always report an
        // active session.
        val firstCallSessionStarted = !callSessionsHolder.hasActiveCallSessions()

        //generate fake callState for holding it in Holder
        val container = fakeStateGenerator.generateNewCallState(callId, callType, number,
            isAnonymous).apply {
            callSessionsHolder.updateCallInfo(
                callId, this,
                inceptionNumber, remoteName, distinctiveRingtoneUrl)
        }

        //create Call Notification Controller
        callNotificationController = BaseApp.app.getCallSessionComponent().callNotificationController

        // Call media controller should be notified about new call if it is first call in the holder.
        if (firstCallSessionStarted) {
            callMediaController.newCallStarted(container)
        }
        return container
    }

    /**
     * Synchronized together with setupContactsFinder and the getter, so a finder is never cleared
     * while another thread creates or reads it.
     */
    @Synchronized
    private fun clearContactsFinder() {
        _contactsFinder?.clear()
        _contactsFinder = null
    }

    @Synchronized
    private fun setupContactsFinder() {
        if (_contactsFinder == null) {
            _contactsFinder = CallManagerContactsFinderImpl()
        }
    }

    @get:Synchronized
    override val contactsFinder: CallManagerContactsFinder?
        get() = _contactsFinder

    /**
     * The only pending multiline action is holding the other calls once the answered call
     * connects.
     */
    enum class MultilineAction {
        HOLD_OTHER
    }

    companion object {
        /**
         * The tag ends with ": " because log messages append their text directly to it.
         */
        private const val LOG_TAG = "AbsCallManager: "
        private const val JOB_GROUP_ID = "CallManagerJobGroupId"
        private const val JOB_INSTANCE_ID = "CallManagerJobInstanceId"
        private const val JOB_TAG = "CallManagerJob"
        /**
         * The largest number of simultaneous call sessions, passed both to the holder and to the
         * restriction event.
         */
        private const val MAX_MULTIPLE_CALLS_RESTRICTION = 2
    }
}
