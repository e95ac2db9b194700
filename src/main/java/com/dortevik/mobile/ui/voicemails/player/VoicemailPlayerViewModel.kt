/*
 * Runs the voicemail player screen for one VoicemailDomainModel. setup stores the voicemail,
 * publishes an initial view state, requests the audio URL and transcription, and expands the
 * shared player through PlayerController. Playback goes through the shared PlayerWrapper, while
 * this view model blocks it during phone calls and reacts to EventBus events through itself and
 * two inner subscriber objects that are registered at different lifecycle points. Mark, delete,
 * recover and detail requests go through VoicemailsPlayerInteractor on the IO dispatcher, and
 * their results come back as LiveData state or one-shot SingleLiveEvents.
 */
package com.dortevik.mobile.ui.voicemails.player

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.appstate.featuretoggles.Feature
import com.dortevik.android.asl.contacts.domain.extension.ExtensionNumber
import com.dortevik.android.asl.contacts.toContactModel
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.events.AllCallsDisconnected
import com.dortevik.android.asl.events.GsmCallEvent
import com.dortevik.android.asl.events.MediaGainedFocusEvent
import com.dortevik.android.asl.events.MediaLostFocusEvent
import com.dortevik.android.asl.events.MediaStateChangedEvent
import com.dortevik.android.asl.events.OomaCallStartedEvent
import com.dortevik.android.asl.events.WebRequestConnErrEvent
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.audio.IMediaManager
import com.dortevik.android.asl.managers.interfaces.ICallManager
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.models.ContactModel
import com.dortevik.android.asl.models.DidsWithStatus
import com.dortevik.android.asl.network.ConnectivityManager
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.android.asl.utils.AbsPhoneNumberFormatter
import com.dortevik.android.asl.utils.ContactUtils
import com.dortevik.android.asl.utils.PhoneNumberFormatter
import com.dortevik.android.asl.utils.registerBusSubscriber
import com.dortevik.android.asl.utils.unregisterBusSubscriber
import com.dortevik.android.asl.voicemails.domain.VoicemailsPlayerInteractor
import com.dortevik.android.asl.voicemails.domain.models.VmBoxesDomainModel
import com.dortevik.android.asl.voicemails.domain.models.VoicemailDomainModel
import com.dortevik.android.asl.voicemails.domain.models.VoicemailFolder
import com.dortevik.android.asl.voicemails.domain.models.VoicemailType
import com.dortevik.jcc.types.CLTypes
import com.dortevik.mobile.ui.base.SingleLiveEvent
import com.dortevik.mobile.ui.base.media.MediaState
import com.dortevik.mobile.ui.base.media.PlayingState
import com.dortevik.mobile.ui.base.media.player.PlayerWrapper
import com.dortevik.mobile.ui.player.PlayerController
import com.dortevik.mobile.utilities.getContactName
import com.dortevik.mobile.utilities.getNumberForCallback
import com.dortevik.mobile.viewmodelutils.notify
import com.dortevik.mobile.viewmodelutils.postValue
import com.dortevik.mobile.viewmodelutils.set
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * setup must run before any member that reads voicemailData, otherwise the lateinit access throws
 * UninitializedPropertyAccessException.
 */
class VoicemailPlayerViewModel : ViewModel() {

    private val serviceManager = ServiceManager.getInstance()
    /**
     * The custom getter looks the manager up on every access, whereas accountManager,
     * configurationManager and loggerManager are fetched once when the view model is built;
     * callManager below works the same way as this one.
     */
    private val mediaManager: IMediaManager
        get() = serviceManager.getManager("audio") as IMediaManager
    private val accountManager =
        serviceManager.getManager("account") as IAccountManager
    private val callManager: ICallManager
        get() = serviceManager.getManager("call") as ICallManager
    private val configurationManager =
        serviceManager.getManager("configuration") as IConfigurationManager
    private val loggerManager =
        serviceManager.getManager("logger") as ILoggerManager

    /**
     * onVoicemailMarked replaces this with a copy, so reads after a successful mark see the new
     * folder.
     */
    private lateinit var voicemailData: VoicemailDomainModel

    /**
     * While this is true, requestMp3Url returns at once instead of issuing a second request.
     */
    private var isRequestingMp3Url: Boolean = false
    /**
     * Stays null until onVmUrlLoaded runs; a null or empty value makes onPlayPauseClicked request
     * the URL again and makes onNetworkError pause playback.
     */
    private var mp3Url: String? = null
    /**
     * True when the screen reopens a voicemail already loaded in the shared player; then setup
     * neither clears the player nor requests a new URL.
     */
    private var withOldProgress = false
    /**
     * Set by close and cleared in onDismissed, so onDismissed and onInactive can tell an explicit
     * close from any other dismissal.
     */
    private var isClosedIntentionally = false
    /**
     * Armed by starting playback, minimizing or markClicked, and consumed in the setUrl callback,
     * which marks a new voicemail heard once.
     */
    private var isNeedAutoMark: Boolean = false
    /**
     * Records that playback was paused by an audio focus loss, so regaining focus resumes only
     * that playback.
     */
    private var isLostFocus = false
    /**
     * Starts false, so GSM call state is ignored until onPhonePermission(true) is called.
     */
    private var isPhonePermissionGranted = false

    fun isTranscriptionAvailable(): Boolean {
        return voicemailData.isTranscribed
    }

    fun isMessagingAvailable(): Boolean = configurationManager.configuration.isMessagingEnabled

    val voicemailDuration: Int
        get() = voicemailData.duration.toInt()

    val voicemailDate: Long
        get() = voicemailData.date

    /**
     * Exposed as read-only LiveData but backed by MutableLiveData; the imported set and postValue
     * helpers write into them.
     */
    val viewState: LiveData<VoicemailPlayerViewState> = MutableLiveData()
    val isNew: LiveData<Boolean> = MutableLiveData()
    val transcriptionState: LiveData<TranscriptionState> = MutableLiveData()
    val boxNameState: LiveData<String> = MutableLiveData()

    /**
     * Taken from PlayerController, so the player and its progress can outlive this screen, which
     * is what withOldProgress relies on.
     */
    var playerWrapper: PlayerWrapper = PlayerController.playerWrapper

    val dismissEvent = SingleLiveEvent<Unit>()

    val unableToSendMessageToAnonymousEvent = SingleLiveEvent<Unit>()
    val unableToSendMessageNoDidsEvent = SingleLiveEvent<Unit>()
    val selectDestinationEvent = SingleLiveEvent<List<String>>()
    val showThreadEvent = SingleLiveEvent<HashMap<String, ContactModel>>()
    val showMessagingEvent = SingleLiveEvent<Unit>()
    val showRequestErrorEvent = SingleLiveEvent<Unit>()

    val makeCallEvent = SingleLiveEvent<String>()

    val voicemailDeletedEvent = SingleLiveEvent<Unit>()
    val voicemailRecoveredEvent = SingleLiveEvent<Unit>()

    val showActiveCallEvent = SingleLiveEvent<Unit>()

    val voicemailMarkedAsNewEvent = SingleLiveEvent<Boolean>()

    val showContactProfileEvent = SingleLiveEvent<Contact>()

    /**
     * These are separate objects so that media events and connection errors can be registered on
     * their own schedules: media events in onActive, connection errors between onScreenShown and
     * onScreenHidden.
     */
    private val mediaEventSubscriber by lazy { MediaEventsSubscriber() }
    private val connectionErrorSubscriber by lazy { ConnectionErrorSubscriber() }
    private val voicemailsPlayerInteractor = VoicemailsPlayerInteractor()

    /**
     * The order matters: voicemailData must be assigned first because initVoicemailData,
     * requestVoicemailDetails and onProcessContact read it, and withOldProgress must be assigned
     * before requestVoicemailDetails checks it.
     */
    fun setup(data: VoicemailDomainModel, withOldProgress: Boolean = false) {
        this.voicemailData = data
        initVoicemailData()
        // Registers this view model for the call events handled by its @Subscribe methods;
        // onDestroy unregisters it.
        registerBusSubscriber()

        this.withOldProgress = withOldProgress
        // On a fresh open the shared player is cleared so the new URL replaces whatever it held;
        // with old progress the current playback is kept.
        if (!withOldProgress) {
            playerWrapper.clear()
        }

        requestVoicemailDetails()
        // A known contact replaces the placeholder view state and may enable the action buttons.
        data.contact?.let { onProcessContact(it) }
        PlayerController.expand(data)
        listenToNetworkStatus()

        requestVoicemailBoxName()
    }

    private fun requestVoicemailBoxName() {
        viewModelScope.launch {
            val box: VmBoxesDomainModel? = voicemailsPlayerInteractor.getSelectedBox()

            // Posts null when no box is selected.
            boxNameState.postValue(box?.boxName)
        }
    }

    fun onScreenShown() {
        loggerManager.logCSLEventUIEvent(
                CLTypes.GaCategory.GA_CAT_VOICEMAIL,
                CLTypes.GaAction.GA_VOICEMAIL_OPEN
        )
        loggerManager.logCSLEventUIView(CLTypes.OomaScreen.OOMA_SCREEN_VOICEMAIL_DETAILS)

        connectionErrorSubscriber.registerBusSubscriber()
    }

    fun onPhonePermission(isGranted: Boolean) {
        isPhonePermissionGranted = isGranted
    }

    /**
     * Asks the call manager only after the phone permission was granted; otherwise it reports no
     * GSM call.
     */
    private fun isActiveGsmCall() = if (isPhonePermissionGranted) {
        callManager.isActiveGSMCall
    } else false

    fun onActive() {
        mediaEventSubscriber.registerBusSubscriber()
    }

    fun onInactive() {
        // Pauses only after an explicit close and with no call active; in every other case
        // playback continues while the screen is inactive.
        if (!isActiveGsmCall() && !callManager.isActiveOomaCall && isClosedIntentionally) {
            playerWrapper.pausePlayback()
        }
    }

    fun onScreenHidden() {
        connectionErrorSubscriber.unregisterBusSubscriber()
    }

    /**
     * connectionErrorSubscriber is not unregistered here; onScreenHidden does that.
     */
    fun onDestroy() {
        mediaEventSubscriber.unregisterBusSubscriber()
        unregisterBusSubscriber()
    }

    /**
     * Works in three stages: refuse during any active call, fetch the URL if it is still missing,
     * then toggle. For example, with withOldProgress false and mp3Url null, the first press only
     * requests the URL and returns, and a later press with playingState STOPPED starts playback.
     */
    fun onPlayPauseClicked() {
        if (isActiveGsmCall() || callManager.isActiveOomaCall) {
            showActiveCallEvent.notify()
            return
        }

        if (!withOldProgress && mp3Url.isNullOrEmpty()) {
            requestMp3Url()
            return
        }

        // Only STOPPED starts playback; any other playing state is treated as playing and paused.
        if (playerWrapper.playingState.value == PlayingState.STOPPED) {
            playerWrapper.startPlayback()
            isNeedAutoMark = true
        } else {
            playerWrapper.pausePlayback()
        }
    }

    fun onAudioClicked() {
        playerWrapper.changeAudio()
    }

    fun onPlaybackSpeedClicked() {
        playerWrapper.run {
            // togglePlaybackSpeed returns the new speed, which is posted to playbackSpeed for
            // observers.
            playbackSpeed.postValue(togglePlaybackSpeed())
        }
    }

    fun close() {
        // The flag is set before the dismiss event so that onDismissed, which follows the
        // dismissal, closes the player instead of minimizing it.
        isClosedIntentionally = true
        dismissEvent.notify()
    }

    fun onDismissed() {
        if (isClosedIntentionally) {
            PlayerController.close()
            isClosedIntentionally = false
        } else {
            isNeedAutoMark = true
            PlayerController.minimize()
        }
    }

    fun reloadDetails() {
        requestDetails()
    }

    fun callClicked() {
        loggerManager.logCSLEventUIEvent(
                CLTypes.GaCategory.GA_CAT_OUT_CALL_ATTEMPT,
                CLTypes.GaAction.GA_OUT_CALL_ATTEMPT_FROM_VOICEMAIL_DETAILS_SCREEN
        )
        // Example: a value recognized as a phone number has its international prefix replaced if
        // needed and is formatted as country code with a leading plus. If the contact yields a
        // callback number for it, that number is dialled instead.
        var remoteNumber = voicemailData.remoteNumber

        if (ContactUtils.isPhoneNumber(remoteNumber)) {
            remoteNumber = PhoneNumberFormatter.replaceInternationalPrefixIfNeeded(remoteNumber)
            remoteNumber = PhoneNumberFormatter.getNumberInFormat(
                    remoteNumber, AbsPhoneNumberFormatter.NumberFormat.COUNTRY_WITH_PLUS)
        }

        val contactNumber = voicemailData.contact?.getNumberForCallback(remoteNumber)
        if (contactNumber != null) {
            remoteNumber = contactNumber
        }

        makeCallEvent.value = remoteNumber
    }

    fun messageClicked() {
        onSendMessageSelected()
    }

    fun profileClicked() {
        viewModelScope.launch { voicemailData.contact?.let { showContactProfileEvent.value = it } }
    }

    fun markClicked() {
        isNeedAutoMark = true
        // Passes the current new flag, so a new voicemail gets marked heard and a heard one gets
        // marked unheard.
        onMarkClicked(voicemailData.isNew)
    }

    fun deleteClicked() {
        // A voicemail that is already deleted closes the screen first and then runs
        // prepareForDelete in the background without waiting for a result; otherwise it is deleted
        // as INBOX and the outcome is reported through events.
        if (voicemailData.isDeleted) {
            close()
            viewModelScope.launch(Dispatchers.IO) {
                voicemailsPlayerInteractor.prepareForDelete(listOf(voicemailData.voicemailId))
            }
        } else {
            viewModelScope.launch {
                val result = withContext(Dispatchers.IO) {
                    val list = listOf(voicemailData.voicemailId)
                    voicemailsPlayerInteractor.delete(VoicemailType.INBOX, list)
                }

                when (result) {
                    is Result.Failure -> {
                        showError()
                    }
                    is Result.Success -> {
                        voicemailDeletedEvent.notify()
                    }
                }
            }
        }
    }

    fun recoverClicked() {
        viewModelScope.launch {
                val result = withContext(Dispatchers.IO) {
                    val list = listOf(voicemailData.voicemailId)
                    voicemailsPlayerInteractor.recover(list)
                }

                // Failure shows the generic request error; success emits voicemailRecoveredEvent
                // for the screen.
                when (result) {
                    is Result.Failure -> {
                        showError()
                    }
                    is Result.Success -> {
                        voicemailRecoveredEvent.notify()
                    }
                }
            }
    }

    private fun showError() {
        showRequestErrorEvent.notify()
    }

    /**
     * Receives the number picked from the list sent by selectDestinationEvent; it does nothing
     * when the voicemail has no contact.
     */
    fun messagingDestinationSelected(selectedNumber: String) {
        voicemailData.contact?.let {
            showThreadScreen(selectedNumber, it)
        }
    }

    fun onProgressChangingStart() {
        playerWrapper.isProgressChanging = true
    }

    /**
     * Ends drag mode and then seeks to the final position; during the drag onProgressChanged only
     * updates the displayed timestamp.
     */
    fun onProgressChangingEnd(progress: Int) {
        playerWrapper.run {
            isProgressChanging = false
            seekTo(progress)
        }
    }

    fun onProgressChanged(progress: Int) {
        playerWrapper.currentTimestamp.set(progress)
    }

    fun selectAudioOutput(mediaState: MediaState) {
        // Output selection is ignored while a GSM call is active and the phone permission was
        // granted.
        if (isActiveGsmCall()) {
            return
        }
        playerWrapper.selectAudioOutput(mediaState)
    }

    fun onKeyVolumePressed(): Boolean {
        return mediaManager.onRingerVolumeChanged()
    }

    /**
     * Priority 1 makes EventBus deliver this before subscribers with the default priority 0 that
     * use the same thread mode.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    fun onAllCallsDisconnectedEvent(event: AllCallsDisconnected) {
        logClAudioInterrupted()
    }

    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    fun onGsmCallEvent(event: GsmCallEvent) {
        // ARRIVED pauses playback and ENDED logs the end of the interruption; other GSM states are
        // ignored.
        when (event.gsmCallState) {
            GsmCallEvent.GsmCallState.ARRIVED -> {
                onIncomingCallArrived()
            }
            GsmCallEvent.GsmCallState.ENDED -> {
                logClAudioInterrupted()
            }
            else -> {}
        }
    }

    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    fun onOomaCallStartedEvent(event: OomaCallStartedEvent) {
        onIncomingCallArrived()
    }

    private fun initVoicemailData() {
        // A missing contact yields a Sender with an empty name, and only Anonymous gets the
        // anonymous sender info.
        val senderInfo: SenderInfo = when (voicemailData.contact) {
            is Contact.Anonymous -> SenderInfo.Anonymous
            else -> SenderInfo.Sender(voicemailData.contact?.getContactName() ?: "")
        }

        // This is a placeholder with every button disabled; onProcessContact replaces it when the
        // voicemail has a contact.
        viewState.set(VoicemailPlayerViewState(
                senderInfo = senderInfo,
                isContactBtnEnabled = false,
                isMessageBtnEnabled = false,
                isCallbackBtnEnabled = false,
                isDeleted = voicemailData.isDeleted
        ))

        isNew.set(voicemailData.isNew)
    }

    private fun onProcessContact(contact: Contact) {
        // Anonymous is matched by equality and keeps all buttons disabled. Every other contact
        // type enables the contact and callback buttons, and an Extension enables messaging only
        // while the checked feature toggle is off.
        val senderState = when(contact) {
               Contact.Anonymous -> VoicemailPlayerViewState(
                                     senderInfo = SenderInfo.Anonymous,
                                     isContactBtnEnabled = false,
                                     isMessageBtnEnabled = false,
                                     isCallbackBtnEnabled = false,
                                     isDeleted = voicemailData.isDeleted
                                   )
            is Contact.Personal  -> VoicemailPlayerViewState(
                                     senderInfo = SenderInfo.Sender(contact.name),
                                     isContactBtnEnabled = true,
                                     isMessageBtnEnabled = true,
                                     isCallbackBtnEnabled = true,
                                     isDeleted = voicemailData.isDeleted
                                   )
            is Contact.Extension -> VoicemailPlayerViewState(
                                     senderInfo = SenderInfo.Sender(contact.getContactName()),
                                     isContactBtnEnabled = true,
                                     isMessageBtnEnabled = isMessagingBtnEnabledForExtension(),
                                     isCallbackBtnEnabled = true,
                                     isDeleted = voicemailData.isDeleted
                                   )
            else                 -> VoicemailPlayerViewState(
                                     senderInfo = SenderInfo.Sender(contact.getContactName()),
                                     isContactBtnEnabled = true,
                                     isMessageBtnEnabled = true,
                                     isCallbackBtnEnabled = true,
                                     isDeleted = voicemailData.isDeleted
                                    )
        }

        viewState.postValue(senderState)
    }

    private fun isMessagingBtnEnabledForExtension(): Boolean {
        return !Feature.KAZOO_VOICEMAILS.isEnabled
    }

    private fun requestVoicemailDetails() {
        if (!withOldProgress) {
            requestMp3Url()
        }

        requestDetails()
    }

    private fun requestMp3Url() {
        // The interactor call runs on the calling thread and its result is passed on at once; the
        // flag blocks re-entry only for the length of that call.
        if (isRequestingMp3Url) {
            return
        }

        isRequestingMp3Url = true

        val voicemailMp3Url = voicemailsPlayerInteractor.getVoicemailUrl(
                voicemailData.voicemailId, voicemailData.vmBoxId)
        isRequestingMp3Url = false

        onVmUrlLoaded(voicemailMp3Url)
    }

    private fun requestDetails() {
        // The states run Loading, then ErrorAndReloadOption on a failed request (which
        // reloadDetails can retry), Error when the result is unsuccessful or its text is empty,
        // and Text otherwise. Untranscribed voicemails go straight to NotAvailable.
        if (isTranscriptionAvailable()) {

            transcriptionState.set(TranscriptionState.Loading)

            viewModelScope.launch {

                val result = withContext(Dispatchers.IO) {
                    val list = listOf(voicemailData.voicemailId)
                    voicemailsPlayerInteractor.getVoicemailDetails(voicemailData.voicemailId, voicemailData.vmBoxId)
                }

                when (result) {
                    is Result.Failure -> {
                        transcriptionState.set(TranscriptionState.ErrorAndReloadOption)
                    }
                    is Result.Success -> {
                        val transcriptionDto = result.data
                        val transcription: TranscriptionState =
                            if (transcriptionDto?.isSuccessful == true) {
                                when {
                                    transcriptionDto.text.isNullOrEmpty() -> TranscriptionState.Error
                                    else -> TranscriptionState.Text(transcriptionDto.text ?: "")
                                }
                            } else {
                                TranscriptionState.Error
                            }

                        transcriptionState.set(transcription)
                    }
                }
            }
        } else {
            transcriptionState.set(TranscriptionState.NotAvailable)
        }
    }

    private fun onVmUrlLoaded(url: String) {
        ASLog.d("${LOG_TAG} VOICEMAIL_GET_DOWNLOAD_URL")
        // The URL is stored even when empty, so an empty result makes the next play press request
        // it again.
        mp3Url = url

        if (TextUtils.isEmpty(url)) {
            return
        }

        ASLog.d("${LOG_TAG} onNotificationReceived: Start preparing Audio")
        playerWrapper.setUrl(url, { duration ->
            if (duration <= 0) {
                return@setUrl
            }

            // Only a new voicemail with auto-marking armed is marked heard, and the flag is
            // cleared first so this happens only once.
            if (voicemailData.isNew && isNeedAutoMark) {
                isNeedAutoMark = false
                onMarkClicked(true)
            }
        })
    }

    private fun onIncomingCallArrived() {
        // The interruption start is logged only if audio was actually playing, but playback is
        // paused either way.
        if (playerWrapper.isPlaying()) {
            loggerManager.logCSLEventSystemAudioIntStart()
        }

        playerWrapper.pausePlayback()

        // After this, media focus events are no longer received, so focus regain cannot resume
        // playback until onActive registers the subscriber again.
        mediaEventSubscriber.unregisterBusSubscriber()
    }

    private fun logClAudioInterrupted() {
        loggerManager.logCSLEventSystemAudioIntStop()
    }

    private fun onNetworkError() {
        ASLog.d("${LOG_TAG} WEB_REQUEST_ERROR")

        // A connection error pauses playback only while no URL is known.
        if (TextUtils.isEmpty(mp3Url)) {
            playerWrapper.pausePlayback()
        }
    }

    private fun onMarkClicked(isNewVoicemail: Boolean) {
        viewModelScope.launch {

            val result = withContext(Dispatchers.IO) {
                val list = listOf(voicemailData.voicemailId)

                // true calls markAsHeard and false calls markAsUnheard; success flips the local
                // state through onVoicemailMarked.
                if (isNewVoicemail) {
                    voicemailsPlayerInteractor.markAsHeard(list)
                } else {
                    voicemailsPlayerInteractor.markAsUnheard(list)
                }
            }

            when (result) {
                is Result.Failure -> {
                    showError()
                }
                is Result.Success -> {
                    onVoicemailMarked(isNewVoicemail)
                }
            }
        }
    }

    private fun onVoicemailMarked(isMarkedAsHeard: Boolean) {
        // Example: marking as heard sets the folder to SAVED, sets isNew to false and sends false
        // in voicemailMarkedAsNewEvent.
        voicemailData = if (isMarkedAsHeard) {
            voicemailData.copy(folder = VoicemailFolder.SAVED)
        } else {
            voicemailData.copy(folder = VoicemailFolder.NEW)
        }

        isNew.set(!isMarkedAsHeard)
        voicemailMarkedAsNewEvent.value = !isMarkedAsHeard
    }

    private fun onSendMessageSelected() {
        // Anonymous senders are refused first. Extensions go through number selection, other
        // contacts open a thread with the remote number, and nothing happens without a contact.
        if (viewState.value?.senderInfo.isAnonymous()) {
            unableToSendMessageToAnonymousEvent.notify()
            return
        }

        voicemailData.contact?.let { vm ->
            if (vm is Contact.Extension) {
                showExtensionDialog(vm.numbers)
            } else {
                showThreadScreen(voicemailData.remoteNumber, vm)
            }
        }
    }

    private fun showExtensionDialog(extensionNumbers: List<ExtensionNumber>) {
        voicemailData.contact?.let {
            // With zero numbers the no-DIDs event fires, with one number a thread opens directly,
            // and with several numbers, for example two, both are sent for the user to choose.
            when {
                extensionNumbers.isEmpty() -> unableToSendMessageNoDidsEvent.notify()
                extensionNumbers.size == 1 -> showThreadScreen(extensionNumbers[0].number, it)
                else -> selectDestinationEvent.value = extensionNumbers.map { it.number }
            }
        }
    }

    private fun showThreadScreen(remoteNumber: String, contact: Contact) {
        val currentAccount = accountManager.currentAccount
        // With no current account, or any DID status other than SUCCESS, showMessagingEvent is
        // sent instead of opening the thread.
        if (currentAccount?.didStatus != DidsWithStatus.DidStatus.SUCCESS) {
            showMessagingEvent.notify()
        } else {
            val contactInfo = HashMap<String, ContactModel>()
            // The map key is the number in messaging format, and the contact converted to a
            // ContactModel is its value.
            contactInfo[PhoneNumberFormatter.getMessagingFormatNumber(remoteNumber)] =
                contact.toContactModel()

            showThreadEvent.value = contactInfo
        }
    }

    private fun listenToNetworkStatus() {
        val connectivityManager = ServiceManager.getInstance().getManagerV2(
                "connectivityManager"
        ) as ConnectivityManager

        // The loop runs in viewModelScope, so it is cancelled when the view model is cleared.
        viewModelScope.launch {
            connectivityManager.listenToNetworkStatusLoop(this@VoicemailPlayerViewModel)
        }
    }

    /**
     * It is an inner class so its handlers can use playerWrapper and isLostFocus from the
     * enclosing view model.
     */
    inner class MediaEventsSubscriber {

        @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
        fun onMediaStateChangedEvent(event: MediaStateChangedEvent?) {
            ASLog.d("${LOG_TAG}tag Receive media state changed = " + Thread.currentThread().name)

            playerWrapper.onMediaStateUpdated()
        }

        @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
        fun onMediaLostFocusEvent(event: MediaLostFocusEvent?) {
            ASLog.d("${LOG_TAG}tag Receive media lost focus thread = " + Thread.currentThread().name)

            // The flag is set only when audio was actually playing, so regaining focus never
            // starts a voicemail the user paused.
            if (playerWrapper.isPlaying()) {
                playerWrapper.pausePlayback()
                isLostFocus = true
            }
        }

        @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
        fun onMediaGainedFocusEvent(event: MediaGainedFocusEvent?) {
            ASLog.d("${LOG_TAG}tag Receive media gained focus thread = " + Thread.currentThread().name)

            // Playback resumes only after a pause caused by focus loss, and the flag is cleared so
            // a later focus gain does nothing.
            if (isLostFocus) {
                if (!playerWrapper.isPlaying()) {
                    playerWrapper.startPlayback()
                }
                isLostFocus = false
            }
        }
    }

    /**
     * Registered only between onScreenShown and onScreenHidden, so connection errors raised while
     * the screen is hidden do not affect playback.
     */
    inner class ConnectionErrorSubscriber {

        @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
        fun onWebRequestConnErrEvent(event: WebRequestConnErrEvent) {
            onNetworkError()
        }
    }

    companion object {

        private const val LOG_TAG = "VoicemailPlayerFragment: "
    }
}
