/*
 * Drives the recording player screen. initialize builds one RecordingVO per record id, makes the
 * first one active and hands the model to PlayerController. The shared playerWrapper holds the
 * playback state, so the UI actions here are passed on to it. LiveData fields and single-shot
 * events publish the list, the recording and the call, profile and dismiss requests. initialize
 * must run first: recordingData is lateinit, and the event bus registration made there is undone
 * by onDestroy.
 */
package com.dortevik.mobile.ui.recording.player

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.events.GsmCallEvent
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ICallManager
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.recordings.RecordingsInteractor
import com.dortevik.android.asl.recordings.domainmodels.RecordingWithContactDomainModel
import com.dortevik.android.asl.utils.AbsPhoneNumberFormatter
import com.dortevik.android.asl.utils.ContactUtils
import com.dortevik.android.asl.utils.PhoneNumberFormatter
import com.dortevik.android.asl.utils.registerBusSubscriber
import com.dortevik.android.asl.utils.unregisterBusSubscriber
import com.dortevik.mobile.ui.base.SingleLiveEvent
import com.dortevik.mobile.ui.base.media.MediaState
import com.dortevik.mobile.ui.base.media.PlayingState
import com.dortevik.mobile.ui.player.PlayerController
import com.dortevik.mobile.viewmodelutils.notify
import com.dortevik.mobile.viewmodelutils.postValue
import com.dortevik.mobile.viewmodelutils.set
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RecordingPlayerViewModel : ViewModel() {

    private lateinit var recordingData: RecordingWithContactDomainModel

    /**
     * When true, the next changeActiveRecording keeps the player's current source instead of
     * setting a new URL. It is reset to false after that one use.
     */
    private var withOldProgress = false
    private var recordingVOList = mutableListOf<RecordingVO>()
    /**
     * Set by close so that onDismissed can tell a requested close from any other dismissal.
     */
    private var isClosedIntentionally = false
    private var isPhonePermissionGranted = false

    val dismissEvent = SingleLiveEvent<Unit>()

    val recordingLiveData: LiveData<RecordingWithContactDomainModel> = MutableLiveData()
    val extraActionsEnabled: LiveData<Boolean> = MutableLiveData(false)
    val recordingsLiveData: LiveData<List<RecordingVO>> = MutableLiveData()

    // call details events
    val makeCallEvent = SingleLiveEvent<String>()
    val showContactProfileEvent = SingleLiveEvent<Contact>()

    val showActiveCallEvent = SingleLiveEvent<Unit>()

    // player
    val playerWrapper = PlayerController.playerWrapper

    private val serviceManager: ServiceManager = ServiceManager.getInstance()
    /**
     * Looked up from the service manager on each access, not cached.
     */
    private val callManager: ICallManager
        get() = serviceManager.getManager("call") as ICallManager

    private val interactor = RecordingsInteractor()

    fun initialize(
        recordingDomainModel: RecordingWithContactDomainModel,
        withOldProgress: Boolean = false
    ) {
        recordingData = recordingDomainModel

        this.withOldProgress = withOldProgress
        // On resume, the player's current max becomes every item's starting duration: a max of
        // 90000 gives each RecordingVO 90000 ms. Otherwise the player is cleared and durations
        // start at 0.
        val currentMax = if (withOldProgress)
            playerWrapper.max.value ?: 0
        else {
            playerWrapper.clear()
            0
        }

        registerBusSubscriber(this)

        extraActionsEnabled.postValue(recordingDomainModel.contact !is Contact.Anonymous)

        recordingVOList =
            recordingDomainModel.recordIdList.map {
                RecordingVO(
                    it,
                    interactor.getMediaUrl(it),
                    currentMax.toLong()
                )
            }.toMutableList()
        // Durations are fetched only on a fresh start. On resume the carried-over max stands.
        if (!withOldProgress) {
            loadRecordingDetails()
        }
        // An empty record id list leaves no active item and sets no URL.
        if (recordingVOList.isNotEmpty()) {
            changeActiveRecording(recordingVOList[0].mediaId)
        }
        recordingsLiveData.postValue(recordingVOList)
        recordingLiveData.postValue(recordingData)

        PlayerController.expand(recordingDomainModel)
    }

    fun onPlaybackSpeedClicked() {
        playerWrapper.playbackSpeed.postValue(playerWrapper.togglePlaybackSpeed())
    }

    fun close() {
        isClosedIntentionally = true
        dismissEvent.notify()
    }

    fun onDismissed() {
        if (isClosedIntentionally) {
            PlayerController.close()
            isClosedIntentionally = false
        } else {
            PlayerController.minimize()
        }
    }

    fun onDestroy() {
        unregisterBusSubscriber(this)
    }

    /**
     * The previous active flag is cleared before the new one is set, so at most one item is
     * active. An unknown mediaId leaves no item active but still republishes the list.
     */
    fun changeActiveRecording(mediaId: String) {
        //make current item inactive
        recordingVOList.firstOrNull { it.isActive }?.isActive = false

        //find recording to make it active
        recordingVOList.firstOrNull { it.mediaId == mediaId }?.let {
            it.isActive = true
            if (!withOldProgress) {
                playerWrapper.setUrl(it.mediaUrl)
            }
            withOldProgress = false
            playerWrapper.max.postValue(it.durationMs.toInt())
        }

        //update ui also
        recordingsLiveData.set(recordingVOList)
    }

    /**
     * Runs on the IO dispatcher and updates durations in place. A failed lookup keeps the item's
     * old duration, and a success without data sets 0. Only the active item's duration is pushed
     * to the player max, and the list is posted once after all lookups.
     */
    private fun loadRecordingDetails() {
        viewModelScope.launch(Dispatchers.IO) {
            recordingVOList.forEach {
                when (val result = interactor.getRecordingInfo(it.mediaId)) {
                    is Result.Success -> {
                        it.durationMs = result.data?.durationMs ?: 0
                        if (it.isActive) {
                            playerWrapper.max.postValue(it.durationMs.toInt())
                        }
                    }
                    else -> {}
                }
            }

            recordingsLiveData.postValue(recordingVOList)
        }
    }

    fun callClicked() {
        // A missing remote number becomes an empty string. Phone numbers get their international
        // prefix replaced if needed and are formatted with country code and plus; any other target
        // is passed through unchanged.
        val target: String = recordingData.remoteNumber ?: ""
        val number = when {
            ContactUtils.isPhoneNumber(target) -> {
                PhoneNumberFormatter.getNumberInFormat(
                    PhoneNumberFormatter.replaceInternationalPrefixIfNeeded(target),
                    AbsPhoneNumberFormatter.NumberFormat.COUNTRY_WITH_PLUS
                )
            }
            else -> target
        }

        makeCallEvent.value = number
    }

    fun profileClicked() {
        showContactProfileEvent.value = recordingData.contact
    }

    fun onPhonePermission(isGranted: Boolean) {
        isPhonePermissionGranted = isGranted
    }

    /**
     * Without phone permission, the GSM call state is not queried and counts as no call.
     */
    private fun isActiveGsmCall(): Boolean =
        if (isPhonePermissionGranted) callManager.isActiveGSMCall else false

    fun onPlayPauseClicked() {
        // During an active call, playback is refused and the active-call event fires. Otherwise
        // STOPPED starts playback and every other state pauses it.
        if (isActiveGsmCall() || callManager.isActiveOomaCall) {
            showActiveCallEvent.notify()
        } else {
            if (playerWrapper.playingState.value == PlayingState.STOPPED) {
                playerWrapper.startPlayback()
            } else {
                playerWrapper.pausePlayback()
            }
        }
    }

    fun selectAudioOutput(mediaState: MediaState) {
        playerWrapper.selectAudioOutput(mediaState)
    }

    fun onProgressChangingStart() {
        playerWrapper.isProgressChanging = true
    }

    /**
     * The dragging flag is cleared before seeking to the final position.
     */
    fun onProgressChangingEnd(progress: Int) {
        playerWrapper.isProgressChanging = false
        playerWrapper.seekTo(progress)
    }

    fun onProgressChanged(progress: Int) {
        playerWrapper.currentTimestamp.set(progress)
    }

    fun onAudioClicked() {
        playerWrapper.changeAudio()
    }

    /**
     * Any GSM call event pauses ongoing playback, whatever the event contains.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    fun onGsmCallEvent(event: GsmCallEvent) {
        if (playerWrapper.isPlaying()) {
            playerWrapper.pausePlayback()
        }
    }
}
