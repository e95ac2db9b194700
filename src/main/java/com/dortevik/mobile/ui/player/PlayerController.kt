package com.dortevik.mobile.ui.player

import android.content.Context
import android.content.ContextWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.asFlow
import com.dortevik.android.asl.recordings.domainmodels.RecordingWithContactDomainModel
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.LayoutPlayerBinding
import com.dortevik.mobile.ui.base.media.MediaState
import com.dortevik.mobile.ui.base.media.PlayingState
import com.dortevik.mobile.ui.base.media.player.PlayerWrapper
import com.dortevik.mobile.ui.recording.player.RecordingPlayerFragment
import com.dortevik.mobile.viewmodelutils.set
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * The one media player of the app. A player screen shows it expanded; when that screen is
 * dismissed without closing the player, playback goes on in a mini player shown in each
 * activity's sliding panel, until the player is closed.
 */
object PlayerController {

    private const val MINI_PLAYER_TAG = "mini_player"
    private const val FULL_PLAYER_TAG = "full_player_tag"
    private const val TIME_FORMAT = "%02d:%02d"

    private val playerWrapperDelegate = lazy { PlayerWrapper() }

    /**
     * Created on first use, since it reaches the audio manager through ServiceManager.
     */
    val playerWrapper: PlayerWrapper by playerWrapperDelegate

    private val _state = MutableStateFlow<PlayerState>(PlayerState.Closed)
    val state: StateFlow<PlayerState> = _state

    /**
     * Screens that asked to hide the mini player while they are started.
     */
    private val hidingScreens = MutableStateFlow<Set<Int>>(emptySet())

    /**
     * [data] is what the player plays, for example a recording; the mini player uses it to open
     * the full player again.
     */
    fun expand(data: Any) {
        _state.value = PlayerState.Expanded(data)
    }

    /**
     * Keeps playback going in the mini player. Does nothing when the player is closed.
     */
    fun minimize() {
        when (val current = _state.value) {
            is PlayerState.Expanded -> _state.value = PlayerState.Minimized(current.data)
            else -> Unit
        }
    }

    /**
     * Stops playback and hides the mini player everywhere.
     */
    fun close() {
        if (playerWrapperDelegate.isInitialized()) {
            playerWrapper.clear()
        }
        _state.value = PlayerState.Closed
    }

    /**
     * Hides the mini player while [fragment]'s screen asks for it and shows it again when the
     * same fragment passes true.
     */
    fun setPlayerContainerVisibility(fragment: Fragment, isVisible: Boolean) {
        val key = System.identityHashCode(fragment)
        hidingScreens.value = if (isVisible) hidingScreens.value - key else hidingScreens.value + key
    }

    /**
     * Shows the mini player in [slidingPanel] while the player is minimized. The panel must be a
     * ViewGroup; the player controls are added to it once. Collection stops with [scope].
     */
    fun subscribeToMiniPlayer(scope: CoroutineScope, slidingPanel: View) {
        val panel = slidingPanel as? ViewGroup ?: return
        val binding = findOrCreateMiniPlayer(panel)
        bindControls(binding)
        panel.setOnClickListener { openFullPlayer(panel.context) }

        scope.launch {
            combine(_state, hidingScreens) { state, hiding ->
                state is PlayerState.Minimized && hiding.isEmpty()
            }.collect { isShown ->
                panel.isVisible = isShown
            }
        }
        scope.launch {
            playerWrapper.playingState.asFlow().collect {
                when (it) {
                    PlayingState.STARTED -> binding.playButton.setImageResource(R.drawable.ic_pause)
                    else -> binding.playButton.setImageResource(R.drawable.ic_play)
                }
                binding.exoPlaybackSpeed.isEnabled = it == PlayingState.STARTED
            }
        }
        scope.launch {
            playerWrapper.playerLoadingState.asFlow().collect {
                binding.playerProgressBar.isVisible = it
                binding.playButton.isInvisible = it
            }
        }
        scope.launch {
            playerWrapper.progress.asFlow().collect { binding.seekBar.progress = it }
        }
        scope.launch {
            playerWrapper.currentTimestamp.asFlow().collect { binding.currentTimestamp.text = formatTime(it) }
        }
        scope.launch {
            playerWrapper.max.asFlow().collect {
                binding.seekBar.max = it
                binding.durationTimestamp.text = formatTime(it)
            }
        }
        scope.launch {
            playerWrapper.playbackSpeed.asFlow().collect {
                binding.exoPlaybackSpeed.setImageResource(
                    when (it) {
                        1 -> R.drawable.ic_playback_speed_1
                        2 -> R.drawable.ic_playback_speed_2
                        else -> R.drawable.ic_playback_speed_0
                    }
                )
            }
        }
        scope.launch {
            playerWrapper.audioState.asFlow().collect {
                when (it) {
                    MediaState.SPEAKER -> binding.audioButton.setSpeaker()
                    MediaState.BLUETOOTH -> binding.audioButton.setBluetooth()
                    else -> binding.audioButton.setPhone()
                }
            }
        }
    }

    private fun findOrCreateMiniPlayer(panel: ViewGroup): LayoutPlayerBinding {
        val existing = panel.findViewWithTag<View>(MINI_PLAYER_TAG)
        if (existing != null) {
            return LayoutPlayerBinding.bind(existing)
        }
        val binding = LayoutPlayerBinding.inflate(LayoutInflater.from(panel.context), panel, false)
        binding.root.tag = MINI_PLAYER_TAG
        panel.addView(binding.root)
        return binding
    }

    private fun bindControls(binding: LayoutPlayerBinding) {
        binding.playButton.setOnClickListener {
            if (playerWrapper.playingState.value == PlayingState.STARTED) {
                playerWrapper.pausePlayback()
            } else {
                playerWrapper.startPlayback()
            }
        }
        binding.exoPlaybackSpeed.setOnClickListener {
            playerWrapper.playbackSpeed set playerWrapper.togglePlaybackSpeed()
        }
        binding.audioButton.setOnClickListener { playerWrapper.changeAudio() }
        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) = Unit

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                playerWrapper.isProgressChanging = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                playerWrapper.isProgressChanging = false
                playerWrapper.seekTo(seekBar.progress)
            }
        })
    }

    /**
     * Opens the full player for what the mini player plays, keeping the current position.
     */
    private fun openFullPlayer(context: Context) {
        val data = (_state.value as? PlayerState.Minimized)?.data ?: return
        val activity = context.findFragmentActivity() ?: return
        val fragmentManager = activity.supportFragmentManager
        if (fragmentManager.isStateSaved || fragmentManager.findFragmentByTag(FULL_PLAYER_TAG) != null) {
            return
        }
        when (data) {
            is RecordingWithContactDomainModel ->
                RecordingPlayerFragment.newInstanceWithOldProgress(data).show(fragmentManager, FULL_PLAYER_TAG)
            else -> Unit
        }
    }

    private fun Context.findFragmentActivity(): FragmentActivity? {
        var current: Context? = this
        while (current is ContextWrapper) {
            if (current is FragmentActivity) return current
            current = current.baseContext
        }
        return null
    }

    /**
     * Whole seconds as "mm:ss"; minutes do not roll into hours.
     */
    private fun formatTime(millis: Int): String {
        val seconds = millis / 1000
        return String.format(Locale.US, TIME_FORMAT, seconds / 60, seconds % 60)
    }

    sealed class PlayerState {
        object Closed : PlayerState()
        class Expanded(val data: Any) : PlayerState()
        class Minimized(val data: Any) : PlayerState()
    }
}
