/*
 * Shows a recording in a bottom sheet with an audio player. It renders state from
 * RecordingPlayerViewModel and passes every user action back to it. onCreate reads the recording
 * and a save-progress flag from the arguments and gives them to the view model before any view
 * exists. onViewCreated then wires the click and seek-bar listeners and observes the view model's
 * LiveData, mostly from playerWrapper, to update the layout. One-shot events from the view model
 * open dialogs, the audio output popup, the contact details screen or a call. From onStart to
 * onStop a proximity sensor is registered and the screen is kept on.
 */
package com.dortevik.mobile.ui.recording.player

import android.content.DialogInterface
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupMenu
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.dortevik.android.asl.recordings.domainmodels.RecordingWithContactDomainModel
import com.dortevik.android.asl.utils.PermissionsChecker
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.FragmentDialogRecordingPlayerBinding
import com.dortevik.mobile.ui.AbsActivity
import com.dortevik.mobile.ui.PermissionDialogs
import com.dortevik.mobile.ui.PopupMenuUtils
import com.dortevik.mobile.ui.base.ProximitySensor
import com.dortevik.mobile.ui.base.media.MediaState
import com.dortevik.mobile.ui.base.media.PlayingState
import com.dortevik.mobile.utilities.CallHelper
import com.dortevik.mobile.utilities.getContactName
import com.dortevik.mobile.utilities.tryToFormatPhoneNumber
import com.dortevik.mobile.v2.contactdetails.view.ContactDetailsActivity

class RecordingPlayerFragment : BottomSheetDialogFragment() {

    companion object {
        const val RECORDING_DATA = "recording_data"
        const val EXTRA_IS_TO_SAVE_PLAYER_PROGRESS = "EXTRA_IS_TO_SAVE_PLAYER_PROGRESS"

        @JvmStatic
        fun newInstance(cdr: RecordingWithContactDomainModel): RecordingPlayerFragment {
            return RecordingPlayerFragment().apply {
                val bundle = Bundle().apply { putParcelable(RECORDING_DATA, cdr) }
                arguments = bundle
            }
        }

        @JvmStatic
        fun newInstanceWithOldProgress(cdr: RecordingWithContactDomainModel): RecordingPlayerFragment {
            return RecordingPlayerFragment().apply {
                val bundle = Bundle().apply {
                    putParcelable(RECORDING_DATA, cdr)
                    putBoolean(EXTRA_IS_TO_SAVE_PLAYER_PROGRESS, true)
                }
                arguments = bundle
            }
        }
    }

    private var _binding: FragmentDialogRecordingPlayerBinding? = null
    /**
     * Valid only from onCreateView until onDestroy clears _binding; any access outside that window
     * throws NullPointerException.
     */
    private val binding get() = _binding!!

    /**
     * viewModels() scopes the view model to this fragment, so it outlives configuration changes
     * that recreate the fragment.
     */
    private val viewModel by viewModels<RecordingPlayerViewModel>()

    private lateinit var proximitySensor: ProximitySensor

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val data = arguments?.getParcelable<RecordingWithContactDomainModel>(RECORDING_DATA)
        // getBoolean returns false for a missing key, so an instance made by newInstance reads
        // false here.
        val isToSaveProgress = arguments?.getBoolean(EXTRA_IS_TO_SAVE_PLAYER_PROGRESS) ?: false
        // Throws IllegalArgumentException when the fragment was built without one of the factory
        // methods.
        requireNotNull(data) { "Cdr data should be passed" }
        // Runs in onCreate, before onViewCreated attaches observers, so the view model already
        // holds the recording when its LiveData is first observed.
        viewModel.initialize(data, isToSaveProgress)
        proximitySensor = ProximitySensor(requireContext())
        // setStyle must run before the dialog is created, which is why it is called here and not
        // in onViewCreated.
        setStyle(STYLE_NORMAL, R.style.BottomSheetMaterialTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentDialogRecordingPlayerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal, whether from the close button (via dismissEvent), a swipe or
        // the back key.
        viewModel.onDismissed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Tapping a row passes that item to changeActiveRecording; the row list itself arrives
        // later through recordingsLiveData.
        val adapter = RecordingsPlayerAdapter { viewModel.changeActiveRecording(it) }
        with(binding.recycler) {
            layoutManager = LinearLayoutManager(requireContext())
            setHasFixedSize(true)
            this.adapter = adapter
        }
        with(binding) {
            closeButton.setOnClickListener { viewModel.close() }
            callOption.setOnClickListener { viewModel.callClicked() }
            profileOption.setOnClickListener { viewModel.profileClicked() }
            with(player) {
                playButton.setOnClickListener { viewModel.onPlayPauseClicked() }
                audioButton.setOnClickListener { viewModel.onAudioClicked() }
                exoPlaybackSpeed.setOnClickListener { viewModel.onPlaybackSpeedClicked() }
            }
        }
        setSeekBarListeners()

        // Every observer uses viewLifecycleOwner, so updates stop once the view is destroyed, even
        // if the fragment lives on.
        viewModel.recordingLiveData.observe(viewLifecycleOwner) {
            with(binding) {
                // The title is the contact name, formatted as a phone number where
                // tryToFormatPhoneNumber can do so.
                title.text = tryToFormatPhoneNumber(it.contact.getContactName(requireContext()))
                date.text = it.getPlayerFormattedData()
            }
        }
        viewModel.extraActionsEnabled.observe(viewLifecycleOwner) {
            binding.callOption.isEnabled = it
            binding.profileOption.isEnabled = it
        }
        viewModel.recordingsLiveData.observe(viewLifecycleOwner) {
            adapter.recordingList = it
        }
        // Close path: closeButton calls viewModel.close, which emits dismissEvent; dismiss() then
        // triggers onDismiss, which calls viewModel.onDismissed.
        viewModel.dismissEvent.observe(viewLifecycleOwner) { dismiss() }

        observePlayerData(adapter)
        observeAudioOutputState()
        observeAudioOutputEvents()
        observeProfileEvents()
        observeCallEvents()
    }

    private fun observePlayerData(adapter: RecordingsPlayerAdapter) {
        val playerData = viewModel.playerWrapper
        playerData.volumeStream.observe(viewLifecycleOwner) {
            // Routes the hardware volume keys to the stream the player reports, for the whole
            // activity.
            requireActivity().volumeControlStream = it
        }
        playerData.currentTimestamp.observe(viewLifecycleOwner) {
            binding.player.currentTimestamp.text = getFormattedTime(it)
        }
        playerData.progress.observe(viewLifecycleOwner) {
            binding.player.seekBar.progress = it
        }
        playerData.playingState.observe(viewLifecycleOwner) {
            with(binding.player) {
                // States other than STARTED and STOPPED leave the button icon and speed control
                // unchanged.
                when (it) {
                    PlayingState.STARTED -> {
                        playButton.setImageResource(R.drawable.ic_pause)
                        exoPlaybackSpeed.isEnabled = true
                    }
                    PlayingState.STOPPED -> {
                        playButton.setImageResource(R.drawable.ic_play)
                        exoPlaybackSpeed.isEnabled = false
                    }
                    else -> {}
                }
            }
            // The adapter's flag is still updated for every state and is true only for STARTED.
            adapter.isAudioPlaying = it == PlayingState.STARTED
        }
        playerData.playerLoadingState.observe(viewLifecycleOwner) {
            with(binding.player) {
                playerProgressBar.isVisible = it
                // isInvisible hides the play button but keeps its space, so the spinner replaces
                // it without shifting the layout.
                playButton.isInvisible = it
            }
        }
        playerData.playbackSpeed.observe(viewLifecycleOwner) {
            with(binding.player) {
                // Values 1 and 2 get their own icons; any other value, 0 included, shows the
                // speed_0 icon.
                when (it) {
                    1 -> exoPlaybackSpeed.setImageResource(R.drawable.ic_playback_speed_1)
                    2 -> exoPlaybackSpeed.setImageResource(R.drawable.ic_playback_speed_2)
                    else -> exoPlaybackSpeed.setImageResource(R.drawable.ic_playback_speed_0)
                }
            }
        }
        playerData.max.observe(viewLifecycleOwner) {
            // The same value sets the seek bar range and the duration label, so progress and
            // currentTimestamp share the units of max.
            binding.player.seekBar.max = it
            binding.player.durationTimestamp.text = getFormattedTime(it)
        }
    }

    private fun observeAudioOutputState() {
        viewModel.playerWrapper.audioState.observe(viewLifecycleOwner) {
            with(binding.player.audioButton) {
                when (it) {
                    MediaState.SPEAKER -> setSpeaker()
                    MediaState.BLUETOOTH -> setBluetooth()
                    else -> setPhone()
                }
            }
        }
    }

    private fun observeAudioOutputEvents() {
        viewModel.playerWrapper.showAudioOutputsEvent.observe(viewLifecycleOwner) {
            showAudioOutputPopup()
        }
        viewModel.playerWrapper.requestBluetoothPermissionEvent.observe(viewLifecycleOwner) {
            // The cast throws ClassCastException unless the host activity is an AbsActivity.
            PermissionDialogs.showBluetoothPermissionDialog(requireActivity() as AbsActivity)
        }
    }

    private fun observeProfileEvents() {
        viewModel.showContactProfileEvent.observe(viewLifecycleOwner) {
            val intent = ContactDetailsActivity.newIntent(requireContext(), it)
            startActivity(intent)
        }
    }

    private fun observeCallEvents() {
        viewModel.makeCallEvent.observe(viewLifecycleOwner) {
            // The cast requires the host to be an AppCompatActivity that is currently attached.
            CallHelper.getInstance().makeCall(activity as AppCompatActivity, it)
        }
        viewModel.showActiveCallEvent.observe(viewLifecycleOwner) {
            // A message dialog with a single OK button that only closes it.
            MaterialAlertDialogBuilder(requireContext())
                .setMessage(R.string.DlgGsmCallInProgressRecord)
                .setPositiveButton(R.string.Ok) { dialog, _ -> dialog.dismiss() }
                .show()
        }
    }

    private fun setSeekBarListeners() {
        binding.player.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Programmatic updates from playerData.progress also fire this callback with
                // fromUser false; the check keeps them from being sent back to the view model as
                // seeks.
                if (fromUser) viewModel.onProgressChanged(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // Start and stop of a drag bracket the user's seek; the stop passes the final
                // thumb position.
                viewModel.onProgressChangingStart()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                viewModel.onProgressChangingEnd(seekBar.progress)
            }
        })
    }

    private fun showAudioOutputPopup() {
        // The wrapper applies PopupMenuTheme to this popup only, not to the fragment's other
        // views.
        val context = ContextThemeWrapper(requireContext(), R.style.PopupMenuTheme)
        val popupMenu = PopupMenu(context, binding.player.audioButton)
        // If the fragment is detached, activity is null and the menu stays empty.
        activity?.menuInflater?.inflate(R.menu.menu_audio_mode_v2, popupMenu.menu)
        PopupMenuUtils.setForceShowIcon(popupMenu)
        popupMenu.setOnMenuItemClickListener { onAudioMenuItemClick(it) }
        popupMenu.show()
    }

    private fun onAudioMenuItemClick(item: MenuItem): Boolean {
        // Unknown ids still consume the click but leave the audio output unchanged.
        val state = when (item.itemId) {
            R.id.audio_mode_speaker -> MediaState.SPEAKER
            R.id.audio_mode_earpiece -> MediaState.PHONE
            R.id.audio_mode_bluetooth -> MediaState.BLUETOOTH
            else -> return true
        }
        viewModel.selectAudioOutput(state)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Called each time the fragment is destroyed, configuration changes included, even though
        // the view model itself survives those.
        viewModel.onDestroy()
        _binding = null
    }

    override fun onStart() {
        super.onStart()
        registerSensor()
        // The permission is rechecked on every start, so a grant or revoke made while the sheet
        // was stopped reaches the view model.
        viewModel.onPhonePermission(isPhonePermissionGranted())
    }

    override fun onStop() {
        super.onStop()
        unregisterSensor()
    }

    private fun isPhonePermissionGranted(): Boolean =
        PermissionsChecker.isReadPhoneStatePermissionGranted(requireContext())

    private fun registerSensor() {
        proximitySensor.registerSensor()
        // The flag is set on the activity's window and cleared in unregisterSensor, so the screen
        // stays on only while this sheet is started.
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private fun unregisterSensor() {
        proximitySensor.unregisterSensor()
        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
