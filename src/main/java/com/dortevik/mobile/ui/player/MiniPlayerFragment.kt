/*
 * The mini player's controls call PlayerController's shared player wrapper directly. The view
 * mirrors the wrapper's LiveData, observed with the view lifecycle so updates stop before the
 * binding is cleared. The seek bar sends a seek only when a touch ends. A tap elsewhere on the
 * view opens the full player, only while the controller is in the Minimized state.
 */
package com.dortevik.mobile.ui.player

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.dortevik.android.asl.recordings.domainmodels.RecordingWithContactDomainModel
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.LayoutPlayerBinding
import com.dortevik.mobile.ui.base.media.MediaState
import com.dortevik.mobile.ui.base.media.PlayingState
import com.dortevik.mobile.ui.recording.player.RecordingPlayerFragment
import com.dortevik.mobile.viewmodelutils.set
import java.util.Locale

/**
 * The minimized player: the shared player's controls, placed in an activity's sliding panel
 * (PlayerController shows and hides the panel). A tap outside the controls opens the full player
 * again at the current position.
 */
class MiniPlayerFragment : Fragment() {

    private var _binding: LayoutPlayerBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    /**
     * Read through the controller on every use, so the same lazily created wrapper is shared with
     * the full player.
     */
    private val playerWrapper
        get() = PlayerController.playerWrapper

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = LayoutPlayerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindControls()
        observePlayer()
        view.setOnClickListener { openFullPlayer() }
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    private fun bindControls() = with(binding) {
        playButton.setOnClickListener {
            // Any state other than STARTED, paused or stopped, starts playback.
            if (playerWrapper.playingState.value == PlayingState.STARTED) {
                playerWrapper.pausePlayback()
            } else {
                playerWrapper.startPlayback()
            }
        }
        exoPlaybackSpeed.setOnClickListener {
            playerWrapper.playbackSpeed set playerWrapper.togglePlaybackSpeed()
        }
        audioButton.setOnClickListener { playerWrapper.changeAudio() }
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only drags update the shown time at once; progress set by the observer arrives
                // through currentTimestamp instead.
                if (fromUser) binding.currentTimestamp.text = formatTime(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // The flag on the wrapper stays raised for the whole touch, and the seek is sent
                // once, with the final position, when the touch ends.
                playerWrapper.isProgressChanging = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                playerWrapper.isProgressChanging = false
                playerWrapper.seekTo(seekBar.progress)
            }
        })
    }

    private fun observePlayer() {
        val owner = viewLifecycleOwner
        playerWrapper.playingState.observe(owner) {
            val isPlaying = it == PlayingState.STARTED
            binding.playButton.setImageResource(if (isPlaying) R.drawable.ic_pause else R.drawable.ic_play)
            // Speed can only be changed while playing.
            binding.exoPlaybackSpeed.isEnabled = isPlaying
        }
        playerWrapper.playerLoadingState.observe(owner) {
            binding.playerProgressBar.isVisible = it
            // isInvisible keeps the play button's space, so the loading spinner swaps in without
            // the row shifting.
            binding.playButton.isInvisible = it
        }
        playerWrapper.progress.observe(owner) { binding.seekBar.progress = it }
        playerWrapper.currentTimestamp.observe(owner) { binding.currentTimestamp.text = formatTime(it) }
        playerWrapper.max.observe(owner) {
            binding.seekBar.max = it
            binding.durationTimestamp.text = formatTime(it)
        }
        playerWrapper.playbackSpeed.observe(owner) {
            binding.exoPlaybackSpeed.setImageResource(
                when (it) {
                    // Speeds 1 and 2 have their own icons; any other value shows the speed-0 icon.
                    1 -> R.drawable.ic_playback_speed_1
                    2 -> R.drawable.ic_playback_speed_2
                    else -> R.drawable.ic_playback_speed_0
                }
            )
        }
        playerWrapper.audioState.observe(owner) {
            when (it) {
                // Any state other than SPEAKER or BLUETOOTH shows the phone earpiece.
                MediaState.SPEAKER -> binding.audioButton.setSpeaker()
                MediaState.BLUETOOTH -> binding.audioButton.setBluetooth()
                else -> binding.audioButton.setPhone()
            }
        }
        // Makes the hardware volume keys adjust the stream the player uses while this activity is
        // in front.
        playerWrapper.volumeStream.observe(owner) { requireActivity().volumeControlStream = it }
    }

    /**
     * Opens the full player for what the mini player plays, keeping the current position.
     */
    private fun openFullPlayer() {
        // Does nothing unless the controller is Minimized; the data kept there says what to
        // reopen.
        val data = (PlayerController.state.value as? PlayerController.PlayerState.Minimized)?.data ?: return
        val fragmentManager = parentFragmentManager
        // Opening is skipped after the state is saved, where show would throw, and when a full
        // player is already shown, so a double tap opens only one.
        if (fragmentManager.isStateSaved || fragmentManager.findFragmentByTag(FULL_PLAYER_TAG) != null) {
            return
        }
        // Only recordings have a full player; any other data is ignored.
        when (data) {
            is RecordingWithContactDomainModel ->
                RecordingPlayerFragment.newInstanceWithOldProgress(data).show(fragmentManager, FULL_PLAYER_TAG)
            else -> Unit
        }
    }

    /**
     * Whole seconds as "mm:ss"; minutes do not roll into hours.
     */
    private fun formatTime(millis: Int): String {
        // Whole seconds, truncated: 125,900 ms gives "02:05" and 3,725,000 ms gives "62:05".
        val seconds = millis / 1000
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
    }

    private companion object {
        const val FULL_PLAYER_TAG = "full_player_tag"
    }
}
