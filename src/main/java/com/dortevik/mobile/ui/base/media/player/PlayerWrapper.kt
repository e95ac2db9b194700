/*
 * Wraps one ExoMediaPlayer and mirrors its playback, loading, progress and audio-routing state
 * into LiveData fields for observers. setUrl builds the player and routes its listener callbacks:
 * progress ticks feed progress and currentTimestamp, and numeric state codes dispatch to
 * onPlayerReady, onCompletion, onLoading and onError. startPlayback plays only after onPlayerReady
 * has marked the player prepared, and onPlayerReady itself starts playback when playingState is
 * already STARTED. Output and stream changes go through the "audio" manager, and every stream
 * change passes the output derived from the current audioState.
 */
package com.dortevik.mobile.ui.base.media.player

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.audio.IMediaManager
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.mobile.ui.base.SingleLiveEvent
import com.dortevik.mobile.ui.base.media.ExoMediaPlayer
import com.dortevik.mobile.ui.base.media.MediaHelper
import com.dortevik.mobile.ui.base.media.MediaState
import com.dortevik.mobile.ui.base.media.PlayingState
import com.dortevik.mobile.viewmodelutils.notify
import com.dortevik.mobile.viewmodelutils.set

class PlayerWrapper {

    val playingState: LiveData<PlayingState> = MutableLiveData(PlayingState.STOPPED)
    val playerLoadingState: LiveData<Boolean> = MutableLiveData()
    val progress: LiveData<Int> = MutableLiveData(0)
    val playbackSpeed: LiveData<Int> = MutableLiveData(0)
    val currentTimestamp: LiveData<Int> = MutableLiveData(0)
    val volumeStream: LiveData<Int> = MutableLiveData()
    val audioState: LiveData<MediaState> = MutableLiveData()
    val max: LiveData<Int> = MutableLiveData(0)
    /**
     * While true, progress ticks leave progress untouched but still update currentTimestamp, and
     * onCompletion restarts playback instead of stopping and rewinding.
     */
    var isProgressChanging: Boolean = false

    /**
     * Set only by onPlayerReady and cleared only by onError; it decides whether startPlayback
     * plays or just raises the loading flag.
     */
    private var isPlayerPrepared = false
    private var player: ExoMediaPlayer? = null

    val showAudioOutputsEvent: SingleLiveEvent<Unit> = SingleLiveEvent()
    val requestBluetoothPermissionEvent: SingleLiveEvent<Unit> = SingleLiveEvent()

    private val serviceManager: ServiceManager = ServiceManager.getInstance()
    private val mediaHelper = MediaHelper()

    private fun getMediaManager(): IMediaManager {
        // The cast assumes the manager registered under "audio" implements IMediaManager;
        // otherwise it throws ClassCastException.
        return serviceManager.getManager("audio") as IMediaManager
    }

    init {
        // Runs at construction so audioState holds a value read back from the manager before any
        // other call.
        setupDefaultMediaOutput()
    }

    fun isPlaying() = player?.isPlaying ?: false

    /**
     * Resets the player-related LiveData to defaults and returns the stream to STREAM_NONE;
     * audioState and volumeStream keep their values.
     */
    fun clear() {
        player?.let {
            if (it.isPlaying) {
                it.pause()
            }
            it.release()
            player = null
        }
        setAudioStream(IMediaManager.MediaStream.STREAM_NONE)
        playingState set PlayingState.STOPPED
        playerLoadingState set false
        progress set 0
        playbackSpeed set 0
        currentTimestamp set 0
        max set 0
    }

    fun setUrl(url: String, onBufferUpdateAction: ((percent: Int) -> Unit)? = null, isLocal: Boolean = false) {
        // Clearing first releases any previous player, so only one ExoMediaPlayer is held at a
        // time.
        clear()
        player = ExoMediaPlayer.getInstance(url,
                object : ExoMediaPlayer.MediaPlayerListener {
                    override fun onProgressUpdate(progressValue: Long) {
                        if (!isProgressChanging) {
                            progress set progressValue.toInt()
                        }
                        currentTimestamp set progressValue.toInt()
                    }

                    override fun onBufferingUpdate(percent: Int) {
                        onBufferUpdateAction?.invoke(percent)
                    }

                    override fun onStateChanged(@ExoMediaPlayer.PlayerState state: Int) {
                        ASLog.d("PlayerWrapper State: $state")
                        // 3: ready, 4: ended, 9: buffering, 10: error
                        when (state) {
                            3 -> onPlayerReady()
                            4 -> onCompletion()
                            9 -> onLoading()
                            10 -> onError()
                        }
                    }

                }, isLocal
        )
    }

    fun startPlayback() {
        // Before preparation only the loading flag is raised; playingState is left as it was.
        if (isPlayerPrepared) {
            playingState set PlayingState.STARTED
            player?.let {
                if (!it.isPlaying) {
                    updateVolumeControlStream()
                    setAudioStream(IMediaManager.MediaStream.STREAM_PLAYER)
                    it.play()
                }
                return
            }
        } else {
            playerLoadingState set true
        }
    }

    fun pausePlayback() {
        playingState set PlayingState.STOPPED
        player?.let {
            if (it.isPlaying) {
                it.pause()
                // The stream is dropped to STREAM_NONE only when the manager is not on a ring,
                // outgoing-call or call stream, so pausing leaves those streams in place.
                if (getMediaManager().audioStream !in arrayOf(IMediaManager.MediaStream.STREAM_RING,
                                IMediaManager.MediaStream.STREAM_OUTGOING_CALL,
                                IMediaManager.MediaStream.STREAM_CALL)) {
                    setAudioStream(IMediaManager.MediaStream.STREAM_NONE)
                }
            }
            updateVolumeControlStream()
        }
        playerLoadingState set false
    }

    fun changeAudio() {
        // With Bluetooth permission and no headset connected, the output toggles directly, for
        // example PHONE becomes SPEAKER; BLUETOOTH or no state yields null and nothing changes.
        // Otherwise the output picker event fires.
        if (getMediaManager().isBluetoothPermissionGranted && !getMediaManager().isBluetoothHeadsetConnected) {
            val nextState = when (audioState.value) {
                MediaState.PHONE -> MediaState.SPEAKER
                MediaState.SPEAKER -> MediaState.PHONE
                else -> null
            }
            nextState?.let { selectAudioOutput(nextState) }
        } else
            showAudioOutputsEvent.notify()
    }

    fun selectAudioOutput(mediaState: MediaState) {
        // Choosing Bluetooth without permission only requests it and leaves output and playback
        // untouched.
        if (mediaState == MediaState.BLUETOOTH && !getMediaManager().isBluetoothPermissionGranted) {
            requestBluetoothPermissionEvent.notify()
            return
        }
        // Pausing before the switch and restarting afterwards, only if it was playing, keeps
        // playback from running while the output changes.
        val isRestart = pausePlayer()

        // audioState must be set before setSelectedMediaState, because setAudioStream reads it to
        // choose the output it passes.
        audioState set mediaState

        setSelectedMediaState(mediaState)

        if (isRestart) startPlayer()
        updateVolumeControlStream()
    }

    fun seekTo(progress: Int) {
        // The player stream is reclaimed only when the player is playing after the seek.
        player?.seekTo(progress)
        if (player?.isPlaying == true) {
            setAudioStream(IMediaManager.MediaStream.STREAM_PLAYER)
        }
    }

    /**
     * Returns 0 when no player exists.
     */
    fun togglePlaybackSpeed() = player?.togglePlaybackSpeed() ?: 0

    @VisibleForTesting
    internal fun onPlayerReady() {
        ASLog.d("PlayerWrapper onPlayerReady")
        isPlayerPrepared = true
        playerLoadingState set false
        player?.let {
            max set it.duration.toInt()
            // If playback was already requested (STARTED) but not yet running, it starts now that
            // isPlayerPrepared is true.
            if (!it.isPlaying && playingState.value == PlayingState.STARTED) {
                ASLog.d("PlayerWrapper onPlayerReady startPlayback")
                startPlayback()
            }
        }
    }

    @VisibleForTesting
    internal fun onLoading() {
        ASLog.d("PlayerWrapper onLoading")
        // The loading flag is raised for buffering only while playback is requested.
        if (playingState.value == PlayingState.STARTED) {
            playerLoadingState set true
        }
    }

    @VisibleForTesting
    internal fun onCompletion() {
        ASLog.d("PlayerWrapper  onCompletion")
        // Completion during a progress change restarts playback; otherwise the player pauses,
        // state goes to STOPPED and position rewinds.
        if (isProgressChanging) {
            ASLog.d("PlayerWrapper onCompletion startPlayback")
            startPlayback()
        } else {
            player?.pause()
            playingState set PlayingState.STOPPED
            resetPlayerState()
        }
    }

    @VisibleForTesting
    internal fun onError() {
        ASLog.d("PlayerWrapper  onError")
        playingState set PlayingState.STOPPED
        playerLoadingState set false
        // The player is released and dropped, so a new setUrl is needed before playback can
        // resume.
        isPlayerPrepared = false
        player?.let {
            it.release()
            player = null
        }
    }

    private fun resetPlayerState() {
        // Keeps a ring or outgoing-call stream if one is active, otherwise switches to
        // STREAM_CALL; for example STREAM_PLAYER becomes STREAM_CALL.
        setAudioStream(getMediaManager().audioStream.run {
            if (this == IMediaManager.MediaStream.STREAM_RING || this == IMediaManager.MediaStream.STREAM_OUTGOING_CALL) this
            else IMediaManager.MediaStream.STREAM_CALL
        })
        updateVolumeControlStream()
        player?.seekTo(0)

        progress set 0
        currentTimestamp set 0
    }

    private fun pausePlayer(): Boolean {
        // True only when a playing player was actually paused, which tells selectAudioOutput
        // whether to restart.
        return player?.takeIf { it.isPlaying }?.run { pause(); true } ?: false
    }

    private fun startPlayer() = player?.run { if (!isPlaying) play() }

    private fun updateVolumeControlStream() {
        val currentVolumeStream = getCurrentVolumeStream()
        ASLog.d("updateVolumeControlStream volumeStream: $currentVolumeStream")
        volumeStream set currentVolumeStream
    }

    /**
     * Derives the volume stream from the current audioState through MediaHelper's output mapping.
     */
    fun getCurrentVolumeStream() = mediaHelper.getVolumeStream(mediaHelper.getMediaOutput(audioState.value))

    private fun setSelectedMediaState(mediaState: MediaState) {
        // Any state other than SPEAKER or BLUETOOTH maps to the phone output.
        val mediaOutput = when (mediaState) {
            MediaState.SPEAKER -> IMediaManager.MediaOutput.OUTPUT_SPEAKER
            MediaState.BLUETOOTH -> IMediaManager.MediaOutput.OUTPUT_BLUETOOTH_HEADSET
            else -> IMediaManager.MediaOutput.OUTPUT_PHONE
        }
        getMediaManager().setMediaOutput(mediaOutput)
        setAudioStream(IMediaManager.MediaStream.STREAM_PLAYER)
    }

    fun onMediaStateUpdated() {
        val mediaOutput = getMediaManager().mediaOutput
        // Reverse mapping: any output other than speaker or Bluetooth headset, OUTPUT_NONE
        // included, yields PHONE.
        val mediaState = when (mediaOutput) {
            IMediaManager.MediaOutput.OUTPUT_SPEAKER -> MediaState.SPEAKER
            IMediaManager.MediaOutput.OUTPUT_BLUETOOTH_HEADSET -> MediaState.BLUETOOTH
            else -> MediaState.PHONE
        }
        audioState set mediaState
        updateVolumeControlStream()
    }

    private fun setupDefaultMediaOutput() {
        // After OUTPUT_NONE is set, onMediaStateUpdated reads the output back, so audioState
        // becomes PHONE if the manager reports OUTPUT_NONE.
        getMediaManager().setMediaOutput(IMediaManager.MediaOutput.OUTPUT_NONE)
        onMediaStateUpdated()
    }

    private fun setAudioStream(stream: IMediaManager.MediaStream) {
        ASLog.d("PlayerWrapper setAudioStream")
        // The output passed is derived from audioState at call time, so callers that change
        // audioState must do so before calling this.
        getMediaManager().setAudioStream(stream, mediaHelper.getMediaOutput(audioState.value), null)
    }

}
