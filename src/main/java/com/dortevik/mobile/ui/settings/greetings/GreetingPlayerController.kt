/*
 * Drives playback and deletion of one voicemail greeting on a settings screen and turns user
 * actions into one-shot view effects. setGreetingCandidate gives the player its source. Remote
 * kinds look up a URL by greeting id, and local files play from their file URL. Only remote
 * greetings publish that URL through url. Play/pause toggles on the wrapper's playing state. An
 * active-call subscription blocks starting and pauses running playback. Deletion takes two steps:
 * a request effect, then a confirmation that removes the greeting inside scope. release clears the
 * player, cancels scope and drops the call subscription.
 */
package com.dortevik.mobile.ui.settings.greetings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dortevik.android.asl.v2.call.ActiveCallInteractor
import com.dortevik.android.asl.voicemail.greetings.domain.GreetingsInteractor
import com.dortevik.android.asl.voicemail.greetings.domain.LocalGreetingCandidate
import com.dortevik.android.asl.voicemail.greetings.domain.MediaGreetingCandidate
import com.dortevik.android.asl.voicemail.greetings.domain.RemoteGreetingCandidate
import com.dortevik.mobile.ui.base.SingleLiveEvent
import com.dortevik.mobile.ui.base.media.PlayingState
import com.dortevik.mobile.ui.base.media.player.PlayerWrapper
import com.dortevik.mobile.ui.player.PlayerController
import com.dortevik.mobile.viewmodelutils.set
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class GreetingPlayerController {

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later deletions can
     * still run.
     */
    val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private val interactor = GreetingsInteractor()
    private val _url: MutableLiveData<String?> = MutableLiveData(null)
    val url: LiveData<String?>
        get() = _url
    /**
     * Stays null until setGreetingCandidate is called, and until then stopping, starting and
     * deleting do nothing.
     */
    private var greeting: MediaGreetingCandidate? = null
    private val activeCallInteractor = ActiveCallInteractor()
    private var isActiveCallExist = false
    var playerWrapper = PlayerWrapper()

    private val _playerViewEffect = SingleLiveEvent<PlayerViewEffect>()
    val playerViewEffect: LiveData<PlayerViewEffect>
        get() = _playerViewEffect

    init {
        // When a call becomes active while playback is STARTED, the greeting is paused and a
        // not-playing effect is emitted.
        activeCallInteractor.subscribeToActiveCallState { exist ->
            isActiveCallExist = exist

            if (isActiveCallExist &&
                playerWrapper.playingState.value == PlayingState.STARTED
            ) {
                stopPlayer()
            }
        }
    }

    fun setGreetingCandidate(candidate: MediaGreetingCandidate) {
        greeting = candidate
        when (candidate) {
            is RemoteGreetingCandidate.GreetingUpload -> setGreetingId(candidate.greeting.id)
            is RemoteGreetingCandidate.GreetingRecording -> setGreetingId(candidate.greeting.id)
            is RemoteGreetingCandidate.GreetingTts -> setGreetingId(candidate.greeting.id)
            is RemoteGreetingCandidate.GreetingDraftTts -> setGreetingId(candidate.greeting.id)
            is LocalGreetingCandidate -> candidate.file.toURI().toURL().toString().apply(::setUrl)
        }
    }

    private fun setGreetingId(greetingId: String?) {
        // A null id is ignored, so the player keeps whatever source it had.
        greetingId ?: return
        // When no URL comes back, both the player and url keep their previous values.
        interactor.getGreetingUrl(greetingId)?.let {
            playerWrapper.setUrl(it)
            _url.set(it)
        }
    }

    private fun setUrl(url: String, isLocal: Boolean = true) {
        playerWrapper.setUrl(url, isLocal = isLocal)
    }

    fun onPlayPauseClicked() {
        // Any state other than STOPPED counts as active, so a click in that state pauses.
        if (playerWrapper.playingState.value == PlayingState.STOPPED) {
            startPlayer()
        } else {
            stopPlayer()
        }
    }

    private fun stopPlayer() {
        greeting?.let {
            playerWrapper.pausePlayback()
            _playerViewEffect.set(PlayerViewEffect.PlayMediaViewEffect(it, false))
        }
    }

    private fun startPlayer() {
        // During a call, playback is refused and the view gets CallInProgressViewEffect instead.
        if (isActiveCallExist) {
            _playerViewEffect.set(PlayerViewEffect.CallInProgressViewEffect)
        } else {
            val greetingCand = greeting ?: return
            PlayerController.close()
            playerWrapper.startPlayback()
            _playerViewEffect.set(PlayerViewEffect.PlayMediaViewEffect(greetingCand, true))
        }
    }

    fun onDeleteClicked() {
        _playerViewEffect.set(PlayerViewEffect.DeletionRequestViewEffect)
    }

    fun onDeleteConfirmed() {
        scope.launch {
            // The greeting is read when the coroutine runs, not when the confirmation was clicked.
            val g = greeting ?: return@launch
            interactor.removeGreeting(g)
            playerWrapper.clear()
            _url.set(null)
            // The removed candidate travels with the effect so the view can tell which greeting
            // was deleted.
            _playerViewEffect.set(PlayerViewEffect.DeletionConfirmationViewEffect(g))
        }
    }

    /**
     * Cancelling the scope also cancels any deletion still in flight.
     */
    fun release() {
        playerWrapper.clear()
        scope.cancel()
        activeCallInteractor.onCleared()
    }

    /**
     * Each effect is sent once through a SingleLiveEvent. PlayMediaViewEffect carries whether
     * playback is now running.
     */
    sealed class PlayerViewEffect {
        data class PlayMediaViewEffect(val greeting: MediaGreetingCandidate, val isPlaying: Boolean) :
            PlayerViewEffect()
        object CallInProgressViewEffect : PlayerViewEffect()
        object DeletionRequestViewEffect : PlayerViewEffect()
        data class DeletionConfirmationViewEffect(val greeting: MediaGreetingCandidate): PlayerViewEffect()
    }

}
