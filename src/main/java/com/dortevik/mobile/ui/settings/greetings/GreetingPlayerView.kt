/*
 * A ConstraintLayout that plays one greeting and can ask to delete it, leaving playback state to a
 * GreetingPlayerController that exists only while the view is attached to a window. setGreeting
 * stores the candidate and passes it to the controller. Each attach creates a fresh controller,
 * gives it the stored candidate and registers a lifecycle observer with the view-tree owner. When
 * that owner reaches CREATED, the observer subscribes to the controller's LiveData and wires the
 * buttons. Effects from the controller become dialogs or callbacks to the registered listeners,
 * and player LiveData drive the seek bar, timestamps and play icon.
 */
package com.dortevik.mobile.ui.settings.greetings

import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.dortevik.android.asl.voicemail.greetings.domain.MediaGreetingCandidate
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.LayoutGreetingsPlayerBinding
import com.dortevik.mobile.ui.base.media.PlayingState
import com.dortevik.mobile.ui.settings.greetings.GreetingPlayerController.PlayerViewEffect
import java.util.Locale

class GreetingPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Kept in sets, so a listener added twice is called once, and listeners are called in no
     * defined order.
     */
    private val onDeleteListeners = HashSet<OnDeleteGreetingListener>()
    private val mediaListeners = HashSet<OnPlayMediaListener>()

    private var _binding: LayoutGreetingsPlayerBinding? = null
    /**
     * Only init assigns the backing field, so this accessor is non-null once the constructor
     * finishes.
     */
    private val binding: LayoutGreetingsPlayerBinding get() = _binding!!
    /**
     * Non-null only between attach and detach; every use is null-safe, so calls made while
     * detached do nothing.
     */
    private var controller: GreetingPlayerController? = null

    /**
     * Message shown by the delete confirmation dialog; setDeleteMsgId changes it and the new text
     * is read when the dialog is built.
     */
    private var deleteMsgId = R.string.GreetingWillBeSetToDefault
    /**
     * Kept so that a controller created on a later attach still receives the last greeting set.
     */
    private var candidate: MediaGreetingCandidate? = null

    /**
     * androidx dispatches onCreate right away when the owner is already at or past CREATED at
     * addObserver time, so this runs on every attach. If the controller is null, nothing is
     * subscribed and no clicks are wired.
     */
    private val lifeCycleObserver = object : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) {
            super.onCreate(owner)
            controller?.let { viewModel ->
                candidate?.let {
                    viewModel.setGreetingCandidate(it)
                }
                observePlayerState(owner)
                observeMediaData(owner)
                setClickListeners()
            }
        }
    }

    init {
        LayoutGreetingsPlayerBinding.inflate(LayoutInflater.from(context), this, true).also {
            _binding = it
        }
    }

    /**
     * The observer is removed here and added again on attach, so the next attach gets onCreate
     * again and subscribes to the new controller.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        controller?.release()
        controller = null
        findViewTreeLifecycleOwner()?.lifecycle?.removeObserver(lifeCycleObserver)
    }

    /**
     * The candidate is handed over before the observer is added, so the controller has it before
     * onCreate subscribes to its LiveData.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        controller = GreetingPlayerController()
        candidate?.let {
            controller?.setGreetingCandidate(it)
        }
        findViewTreeLifecycleOwner()?.lifecycle?.addObserver(lifeCycleObserver)
    }

    private fun setClickListeners() {
        binding.playButton.setOnClickListener {
            controller?.onPlayPauseClicked()
        }
        binding.deleteButton.setOnClickListener {
            controller?.onDeleteClicked()
        }
    }

    private fun observePlayerState(viewLifecycleOwner: LifecycleOwner) {
        // A null url means the media is not ready, and changeUI then shows the spinner and
        // disables the controls.
        controller?.url?.observe(viewLifecycleOwner, ::changeUI)
        controller?.playerViewEffect?.observe(viewLifecycleOwner, ::processViewEffect)
    }

    /**
     * A deletion request only opens the dialog; listeners are told only after the controller emits
     * a confirmation effect.
     */
    private fun processViewEffect(viewEffect: PlayerViewEffect) {
        when (viewEffect) {
            PlayerViewEffect.DeletionRequestViewEffect -> {
                showDeletionDialog()
            }

            is PlayerViewEffect.DeletionConfirmationViewEffect -> {
                onDeleteListeners.forEach {
                    it.onDeleteMedia(viewEffect.greeting)
                }
            }

            is PlayerViewEffect.PlayMediaViewEffect -> {
                mediaListeners.forEach {
                    it.onPlayMedia(viewEffect.greeting, viewEffect.isPlaying)
                }
            }

            is PlayerViewEffect.CallInProgressViewEffect -> {
                // Only informs the user; nothing is sent back to the controller.
                MaterialAlertDialogBuilder(context)
                    .setMessage(R.string.DlgGsmCallInProgressRecord)
                    .setPositiveButton(R.string.Ok) { dialog: DialogInterface, _: Int ->
                        dialog.dismiss()
                    }
                    .show()
            }

            else -> run {}
        }
    }

    private fun observeMediaData(viewLifecycleOwner: LifecycleOwner) {
        // If playerWrapper is null, none of these observers are registered.
        controller?.playerWrapper?.let {
            it.currentTimestamp.observe(viewLifecycleOwner) { timestamp ->
                binding.currentTimestamp.text = getFormattedTime(timestamp)
            }
            it.progress.observe(viewLifecycleOwner) { progress ->
                binding.seekBar.progress = progress
            }
            it.playingState.observe(viewLifecycleOwner) { playerState ->
                when (playerState) {
                    PlayingState.STOPPED -> {
                        binding.playButton.setImageResource(R.drawable.ic_play)
                    }

                    PlayingState.STARTED -> {
                        binding.playButton.setImageResource(R.drawable.ic_pause)
                    }

                    else -> run {}
                }
            }
            // The play button becomes INVISIBLE rather than GONE, so it keeps its space in the
            // layout while the spinner shows.
            it.playerLoadingState.observe(viewLifecycleOwner) { isLoading ->
                binding.playerProgressBar.visibility = if (isLoading) VISIBLE else GONE
                binding.playButton.visibility = if (isLoading) INVISIBLE else VISIBLE
            }
            it.max.observe(viewLifecycleOwner) { max ->
                binding.seekBar.max = max
                // With max 0 the duration is hidden, though its text is still set to "00:00".
                binding.durationTimestamp.visibility = if (max > 0) VISIBLE else INVISIBLE
                binding.durationTimestamp.text = getFormattedTime(max)
            }
        }
    }

    /**
     * Can be called before attach, because the stored candidate is applied when the controller is
     * created.
     */
    fun setGreeting(candidate: MediaGreetingCandidate) {
        this.candidate = candidate
        controller?.setGreetingCandidate(candidate)
    }

    fun displayDeleteButton(isVisible: Boolean) {
        binding.deleteButton.visibility = if (isVisible) VISIBLE else GONE
    }

    fun addOnDeleteGreetingListener(listener: OnDeleteGreetingListener) {
        onDeleteListeners.add(listener)
    }

    fun removeOnDeleteGreetingListener(listener: OnDeleteGreetingListener) {
        onDeleteListeners.remove(listener)
    }

    fun addOnPlayMediaGreetingListener(listener: OnPlayMediaListener) {
        mediaListeners.add(listener)
    }

    fun removeOnPlayMediaGreetingListener(listener: OnPlayMediaListener) {
        mediaListeners.remove(listener)
    }

    fun setDeleteMsgId(@StringRes id: Int) {
        deleteMsgId = id
    }

    /**
     * Non-null shows play and enables delete and seek; null hides play, shows the spinner and
     * disables both.
     */
    private fun changeUI(url: String?) {
        binding.playButton.visibility = if (url != null) VISIBLE else GONE
        binding.playerProgressBar.visibility = if (url != null) INVISIBLE else VISIBLE
        binding.deleteButton.isEnabled = url != null
        binding.seekBar.isEnabled = url != null
    }

    /**
     * Truncates to whole seconds: 125999 ms gives 125 s, which prints "02:05". Minutes are not
     * wrapped, so 3600000 ms prints "60:00". Locale.US keeps the digits ASCII.
     */
    private fun getFormattedTime(msecs: Int): String {
        if (msecs == 0) {
            return TIME_ZERO
        }

        val secs = msecs / 1000
        return String.format(Locale.US, TIME_FORMAT, secs / 60, secs % 60)
    }

    /**
     * Yes reaches the controller only if the view is still attached; No just closes the dialog.
     */
    private fun showDeletionDialog() {
        MaterialAlertDialogBuilder(context)
            .setTitle(R.string.DeleteGreeting)
            .setMessage(deleteMsgId)
            .setPositiveButton(R.string.Yes) { dialog, _ ->
                controller?.onDeleteConfirmed()
                dialog.dismiss()
            }
            .setNegativeButton(R.string.No) { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    /**
     * Does nothing while the view is detached or the controller has no playerWrapper.
     */
    fun pause() {
        controller?.playerWrapper?.pausePlayback()
    }

    interface OnDeleteGreetingListener {
        fun onDeleteMedia(greeting: MediaGreetingCandidate)
    }

    fun interface OnPlayMediaListener {
        fun onPlayMedia(greeting: MediaGreetingCandidate, isPlaying: Boolean)
    }

    companion object {
        private const val TIME_FORMAT = "%02d:%02d"
        private const val TIME_ZERO = "00:00"
    }
}
