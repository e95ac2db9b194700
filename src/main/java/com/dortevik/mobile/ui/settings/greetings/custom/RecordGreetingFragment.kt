/*
 * Bottom sheet that records a greeting into customViewModel.recordingFile and hands it over.
 * recorder also serves as the recording flag: a tap on the record image starts a recording when it
 * is null and stops it otherwise. Starting refuses while a phone call is active, then records at
 * once or after the microphone permission is granted. Stopping takes the length from
 * GreetingRecorder.stop and loads the file into the player. render then switches to the recorded
 * layout with Record again and Save, and Save hands the recording to the view model and closes.
 */
package com.dortevik.mobile.ui.settings.greetings.custom

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import com.dortevik.android.asl.utils.PermissionsChecker
import com.dortevik.android.asl.voicemail.greetings.domain.LocalGreetingCandidate
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.LayoutDialogVoicemailGreetingRecordBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.Locale

/**
 * Records a greeting with the microphone, opened from the greetings editor: the recording can be
 * played, recorded again, or saved as the greeting to upload. Not while a call is going on.
 */
class RecordGreetingFragment : BottomSheetDialogFragment() {
    private val customViewModel by activityViewModels<CustomGreetingsViewModel>()

    private var _binding: LayoutDialogVoicemailGreetingRecordBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    private var recorder: GreetingRecorder? = null

    /** Recording starts once the user lets the app use the microphone. */
    private val askMicrophone = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) startRecording()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LayoutDialogVoicemailGreetingRecordBinding.inflate(inflater, container, false).also { _binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.closeButton.setImageResource(R.drawable.ic_close)
        binding.closeButton.setOnClickListener { dismiss() }
        // A non-null recorder means a recording is running.
        binding.recordImageView.setOnClickListener { if (recorder == null) recordClicked() else stopRecording() }
        binding.rerecordButton.setText(R.string.RecordAgain)
        // Re-recording goes through the same call and permission checks and writes over the same
        // recordingFile.
        binding.rerecordButton.setOnClickListener { recordClicked() }
        binding.saveButton.setText(R.string.Save)
        binding.saveButton.setOnClickListener {
            // The view model is told to use the recording file before the sheet closes.
            customViewModel.chooseRecording()
            dismiss()
        }
        binding.playerView.displayDeleteButton(false)
        render(isRecording = false, isRecorded = false)
    }

    override fun onDestroyView() {
        // Stops any running recording as the view goes; stop waits for the worker to release the
        // microphone and write the file.
        recorder?.stop()
        recorder = null
        _binding = null
        super.onDestroyView()
    }

    private fun recordClicked() {
        val context = requireContext()
        // An active call blocks recording with a dialog. Only when there is none is the microphone
        // permission checked, and it is asked for if missing.
        if (customViewModel.isActiveCallExists(PermissionsChecker.isReadPhoneStatePermissionGranted(context))) {
            MaterialAlertDialogBuilder(context)
                .setMessage(R.string.DlgGsmCallInProgressRecord)
                .setPositiveButton(R.string.Ok) { dialog, _ -> dialog.dismiss() }
                .show()
        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            startRecording()
        } else {
            // If the user refuses, the callback does nothing and the sheet stays in its idle
            // layout.
            askMicrophone.launch(Manifest.permission.RECORD_AUDIO)
        }
    }

    private fun startRecording() {
        // recorder is set before render, so the next tap on the image stops this recording.
        recorder = GreetingRecorder(customViewModel.recordingFile).apply { start() }
        render(isRecording = true, isRecorded = false)
    }

    private fun stopRecording() {
        // Returns when nothing is recording, so a second stop does nothing; GreetingRecorder.stop
        // blocks until the WAV file is written.
        val seconds = recorder?.stop() ?: return
        recorder = null
        // Example: 75 seconds shows as 01:15; Locale.US keeps ASCII digits whatever the device
        // language.
        binding.time.text = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
        binding.playerView.setGreeting(LocalGreetingCandidate(customViewModel.recordingFile))
        render(isRecording = false, isRecorded = true)
    }

    private fun render(isRecording: Boolean, isRecorded: Boolean) {
        binding.recordImageView.setImageResource(if (isRecording) R.drawable.ic_stop_recording else R.drawable.ic_record)
        binding.recordTitle.setText(if (isRecording) R.string.StopRecording else R.string.StartRecording)
        // isRecorded swaps the record control for the player, time, Record again and Save, while
        // isRecording only changes the record icon and its label.
        binding.recordImageView.isVisible = !isRecorded
        binding.recordTitle.isVisible = !isRecorded
        binding.playerView.isVisible = isRecorded
        binding.time.isVisible = isRecorded
        binding.rerecordButton.isVisible = isRecorded
        binding.saveButton.isVisible = isRecorded
    }

    companion object {
        const val TAG = "record_greeting_fragment_tag"
    }
}
