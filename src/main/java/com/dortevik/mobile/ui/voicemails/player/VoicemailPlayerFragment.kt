/*
 * Builds the voicemail player bottom sheet from a voicemail id and wires every view to
 * VoicemailPlayerViewModel. onCreate looks the voicemail up and hands it to the view model.
 * onViewCreated sets the fixed texts and listeners and then starts observing state, player data
 * and one-shot events. Lifecycle callbacks are passed on to the view model: onStart reports the
 * phone permission, shown and active, and onStop reports inactive and hidden in reverse order. All
 * observers use the fragment itself as owner, so they stay registered until onDestroy, which is
 * also when the binding is dropped.
 */
package com.dortevik.mobile.ui.voicemails.player

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import com.dortevik.android.asl.utils.PermissionsChecker
import com.dortevik.android.asl.voicemails.domain.VoicemailsListInteractor
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.FragmentDialogVoicemailPlayerBinding
import com.dortevik.mobile.ui.base.media.PlayingState
import com.dortevik.mobile.ui.messaging.ThreadActivity
import com.dortevik.mobile.ui.recording.player.getFormattedTime
import com.dortevik.mobile.utilities.CallHelper
import com.dortevik.mobile.v2.contactdetails.view.ContactDetailsActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.parceler.Parcels

/**
 * Bottom sheet that plays a voicemail, with its transcription and the actions on it (call back,
 * message, contact, mark heard or unheard, delete). Build it through newInstance: the voicemail
 * is looked up by id among the loaded ones.
 */
class VoicemailPlayerFragment : BottomSheetDialogFragment() {

    companion object {
        const val TAG = "voicemail_player_fragment_tag"
        /**
         * Only the id goes into the arguments. The full voicemail is looked up again in onCreate,
         * so it must still be among the interactor's loaded voicemails.
         */
        private const val VOICEMAIL_ID = "voicemail_id"
        private const val WITH_OLD_PROGRESS = "with_old_progress"

        /**
         * Also callable as a static method from Java.
         */
        @JvmStatic
        fun newInstance(
            voicemail: com.dortevik.android.asl.voicemails.domain.models.VoicemailDomainModel,
            withOldProgress: Boolean = false
        ): VoicemailPlayerFragment = VoicemailPlayerFragment().apply {
            arguments = Bundle().apply {
                putString(VOICEMAIL_ID, voicemail.voicemailId)
                putBoolean(WITH_OLD_PROGRESS, withOldProgress)
            }
        }
    }

    private var _binding: FragmentDialogVoicemailPlayerBinding? = null
    /**
     * Valid from onCreateView until onDestroy, the span in which the fragment-owned observers can
     * run.
     */
    private val binding get() = _binding!!

    private val viewModel by viewModels<VoicemailPlayerViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment not built through newInstance has no id and throws IllegalArgumentException
        // here.
        val voicemailId = requireNotNull(arguments?.getString(VOICEMAIL_ID)) { "Voicemail id should be passed" }
        // Runs on every fragment creation, including after recreation, against the view model kept
        // by viewModels.
        viewModel.setup(
            VoicemailsListInteractor().getVoicemail(voicemailId),
            arguments?.getBoolean(WITH_OLD_PROGRESS) ?: false
        )
        // The bottom sheet style is set from onCreate.
        setStyle(STYLE_NORMAL, R.style.BottomSheetMaterialTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentDialogVoicemailPlayerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            date.text = DateUtils.formatDateTime(
                requireContext(), viewModel.voicemailDate,
                DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME
            )
            // Shows the voicemail's own duration until the player reports its max, which
            // overwrites this text.
            player.durationTimestamp.text = getFormattedTime(viewModel.voicemailDuration)
            closeButton.setOnClickListener { viewModel.close() }
            callOption.setOnClickListener { viewModel.callClicked() }
            messageOption.setOnClickListener { viewModel.messageClicked() }
            profileOption.setOnClickListener { viewModel.profileClicked() }
            markOption.setOnClickListener { viewModel.markClicked() }
            transcription.setOnClickListener {
                // Only the retryable error state reloads; a tap in any other state does nothing.
                if (viewModel.transcriptionState.value == TranscriptionState.ErrorAndReloadOption) {
                    viewModel.reloadDetails()
                }
            }
            player.playButton.setOnClickListener { viewModel.onPlayPauseClicked() }
            player.audioButton.setOnClickListener { viewModel.onAudioClicked() }
            player.exoPlaybackSpeed.setOnClickListener { viewModel.onPlaybackSpeedClicked() }
            player.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Only user drags are forwarded, so progress set by the player observer does
                    // not loop back into the view model.
                    if (fromUser) viewModel.onProgressChanged(progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    viewModel.onProgressChangingStart()
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    // The position at release is passed when the drag ends.
                    viewModel.onProgressChangingEnd(seekBar.progress)
                }
            })
        }
        observeState()
        observePlayer()
        observeEvents()
    }

    override fun onStart() {
        super.onStart()
        // Checked on each start, so a permission granted while the sheet was hidden is picked up.
        viewModel.onPhonePermission(PermissionsChecker.isReadPhoneStatePermissionGranted(requireContext()))
        viewModel.onScreenShown()
        viewModel.onActive()
    }

    override fun onStop() {
        viewModel.onInactive()
        viewModel.onScreenHidden()
        // The view model is told before the fragment stops.
        super.onStop()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Called after the dialog has been dismissed, whether by the close path or by the user.
        viewModel.onDismissed()
    }

    override fun onDestroy() {
        viewModel.onDestroy()
        // Cleared only after the view model is told, while the fragment-owned observers are being
        // removed.
        _binding = null
        super.onDestroy()
    }

    private fun observeState() {
        viewModel.viewState.observe(this) { state ->
            binding.title.text = when (val sender = state.senderInfo) {
                SenderInfo.Anonymous -> getString(R.string.Anonymous)
                is SenderInfo.Sender -> sender.name
            }
            binding.profileOption.isEnabled = state.isContactBtnEnabled
            // Visibility comes from a call to the view model on each state, not from a field of
            // the state.
            binding.messageOption.isVisible = viewModel.isMessagingAvailable()
            binding.messageOption.isEnabled = state.isMessageBtnEnabled
            binding.callOption.isEnabled = state.isCallbackBtnEnabled
            binding.markOption.isVisible = !state.isDeleted
            // A deleted voicemail offers Recover instead of Delete.
            if (state.isDeleted) {
                binding.deleteOption.setText(R.string.VoicemailRecover)
                binding.deleteOption.setOnClickListener { viewModel.recoverClicked() }
            } else {
                binding.deleteOption.setText(R.string.Delete)
                binding.deleteOption.setOnClickListener { viewModel.deleteClicked() }
            }
        }
        viewModel.isNew.observe(this) { isNew ->
            binding.markOption.setText(if (isNew) R.string.MarkAsHeard else R.string.MarkAsUnheard)
        }
        viewModel.boxNameState.observe(this) { boxName ->
            binding.boxName.isVisible = !boxName.isNullOrEmpty()
            binding.boxName.text = boxName
        }
        viewModel.transcriptionState.observe(this) { state ->
            binding.transcription.text = when (state) {
                TranscriptionState.NotAvailable -> getString(R.string.VoicemailTranscriptionNotAvailable)
                TranscriptionState.Loading -> getString(R.string.VoicemailTranscriptionLoading)
                TranscriptionState.Error -> getString(R.string.VoicemailTranscriptionError)
                TranscriptionState.ErrorAndReloadOption -> getString(R.string.VoicemailTranscriptionReload)
                is TranscriptionState.Text -> state.text
            }
        }
    }

    private fun observePlayer() {
        val playerData = viewModel.playerWrapper
        // Hardware volume keys then control the player's stream while this activity is shown.
        playerData.volumeStream.observe(this) { requireActivity().volumeControlStream = it }
        playerData.currentTimestamp.observe(this) { binding.player.currentTimestamp.text = getFormattedTime(it) }
        // Set programmatically, so onProgressChanged gets fromUser false and ignores it.
        playerData.progress.observe(this) { binding.player.seekBar.progress = it }
        playerData.max.observe(this) {
            binding.player.seekBar.max = it
            // The max is also the total duration shown, in the same unit as the timestamps.
            binding.player.durationTimestamp.text = getFormattedTime(it)
        }
        playerData.playingState.observe(this) {
            when (it) {
                PlayingState.STARTED -> binding.player.playButton.setImageResource(R.drawable.ic_pause)
                // Other playing states leave the icon as it is.
                PlayingState.STOPPED -> binding.player.playButton.setImageResource(R.drawable.ic_play)
                else -> {}
            }
        }
        playerData.playerLoadingState.observe(this) {
            binding.player.playerProgressBar.isVisible = it
            // isInvisible keeps the button's space, so the layout does not shift while loading.
            binding.player.playButton.isInvisible = it
        }
    }

    private fun observeEvents() {
        viewModel.dismissEvent.observe(this) { dismiss() }
        // Deletion and recovery close through the same view model path as the close button, which
        // ends in the dismiss event.
        viewModel.voicemailDeletedEvent.observe(this) { viewModel.close() }
        viewModel.voicemailRecoveredEvent.observe(this) { viewModel.close() }
        viewModel.makeCallEvent.observe(this) {
            // The host must be an AppCompatActivity; any other host makes the cast throw.
            CallHelper.getInstance().makeCall(activity as AppCompatActivity, it)
        }
        viewModel.showContactProfileEvent.observe(this) {
            startActivity(ContactDetailsActivity.newIntent(requireContext(), it))
        }
        viewModel.showThreadEvent.observe(this) { contacts ->
            startActivity(
                Intent(requireContext(), ThreadActivity::class.java)
                    .putExtra(ThreadActivity.EXTRA_NUMBERS_WITH_CONTACTS, Parcels.wrap(contacts))
            )
        }
        // The tapped index maps back into the same numbers list; Cancel sends nothing.
        viewModel.selectDestinationEvent.observe(this) { numbers ->
            MaterialAlertDialogBuilder(requireContext())
                .setItems(numbers.toTypedArray()) { _, which ->
                    viewModel.messagingDestinationSelected(numbers[which])
                }
                .setNegativeButton(R.string.Cancel, null)
                .show()
        }
        viewModel.showMessagingEvent.observe(this) { toast(R.string.VoicemailMessagingNotSetUp) }
        viewModel.unableToSendMessageToAnonymousEvent.observe(this) { toast(R.string.VoicemailNoMessagingToAnonymous) }
        viewModel.unableToSendMessageNoDidsEvent.observe(this) { toast(R.string.VoicemailNoMessagingNumbers) }
        viewModel.showRequestErrorEvent.observe(this) { toast(R.string.VoicemailRequestError) }
        viewModel.showActiveCallEvent.observe(this) {
            MaterialAlertDialogBuilder(requireContext())
                .setMessage(R.string.DlgGsmCallInProgressRecord)
                .setPositiveButton(R.string.Ok) { dialog, _ -> dialog.dismiss() }
                .show()
        }
    }

    /**
     * All of these messages are short toasts on the fragment's context.
     */
    private fun toast(messageId: Int) {
        Toast.makeText(requireContext(), messageId, Toast.LENGTH_SHORT).show()
    }
}
