/*
 * Runs the voicemail greeting editor on two activity-scoped view models. VmGreetingsViewModel
 * holds the candidate greeting and assigns it, and CustomGreetingsViewModel turns picked files and
 * recordings into candidates. Each state render works out the category from the candidate and
 * checks the matching tab. It shows the list and the upload and record buttons only for custom
 * media, highlights the chosen greeting and enables Save when the view model can assign. The list
 * is fetched through the interactor, fetched again after a delete and extended on demand, and a
 * successful assignment navigates back.
 */
package com.dortevik.mobile.ui.settings.greetings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.voicemail.greetings.domain.GreetingDomainModel
import com.dortevik.android.asl.voicemail.greetings.domain.MediaGreetingCandidate
import com.dortevik.android.asl.voicemail.greetings.domain.RemoteGreetingCandidate
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.BaseFragment
import com.dortevik.mobile.ui.settings.VoicemailSettingsFragment
import com.dortevik.mobile.ui.settings.greetings.VmGreetingsViewModel.GreetingCategory
import com.dortevik.mobile.ui.settings.greetings.custom.CustomGreetingViewEffect
import com.dortevik.mobile.ui.settings.greetings.custom.CustomGreetingsViewModel
import com.dortevik.mobile.ui.settings.greetings.custom.RecordGreetingFragment
import com.dortevik.mobile.ui.settings.greetings.custom.list.GreetingItem
import com.dortevik.mobile.ui.settings.greetings.custom.list.GreetingsListAdapter
import kotlinx.coroutines.launch

/**
 * The greetings editor that Voicemail settings open: the greeting of the user's box is picked by
 * category (the default one, a spoken one made from text, one of the user's recorded or uploaded
 * greetings, or an audio file to upload or a greeting recorded with the microphone) and assigned
 * to the box with Save.
 */
class VmGreetingsFragment : BaseFragment() {

    /**
     * Scoped to the activity, so the chosen candidate outlives this view while the editor is away
     * on the text-to-speech screen.
     */
    private val viewModel by activityViewModels<VmGreetingsViewModel>()
    /**
     * The same instance the record dialog uses, so a saved recording reaches this editor.
     */
    private val customViewModel by activityViewModels<CustomGreetingsViewModel>()

    /** An audio file that the user picks becomes the greeting to upload. */
    private val pickFile = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { customViewModel.chooseFile(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_vm_greetings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Opened from the settings, the editor starts from the greeting the box plays; back from
        // the spoken greeting's screen, it keeps the greeting made there.
        if (arguments?.getBoolean(VoicemailSettingsFragment.ARG_RESET_GREETINGS) == true) {
            // Removed after use, so a later recreation of the view, such as on return from the
            // text-to-speech screen, does not reset the candidate again.
            requireArguments().remove(VoicemailSettingsFragment.ARG_RESET_GREETINGS)
            viewModel.resetCandidate()
        }
        val list = view.findViewById<RecyclerView>(R.id.greetings_list)
        list.layoutManager = LinearLayoutManager(requireContext())
        // The adapter gets three callbacks: delete removes a greeting and fetches the first page
        // again, choose makes a listed greeting the candidate, and load-more shows what
        // loadNextGreetings returns.
        val adapter = GreetingsListAdapter(
            object : GreetingPlayerView.OnDeleteGreetingListener {
                override fun onDeleteMedia(greeting: MediaGreetingCandidate) {
                    lifecycleScope.launch {
                        viewModel.interactor.removeGreeting(greeting)
                        showGreetings(viewModel.interactor.refreshGreetings())
                    }
                }
            },
            { greeting -> lifecycleScope.launch { viewModel.interactor.chooseGreeting(greeting.toMediaCandidate()) } },
            { lifecycleScope.launch { showGreetings(viewModel.interactor.loadNextGreetings()) } },
            list
        )
        list.adapter = adapter
        // Runs on lifecycleScope, so it can finish after the view is gone; that is why
        // showGreetings looks the list up through view and accepts null.
        lifecycleScope.launch { showGreetings(viewModel.interactor.refreshGreetings()) }

        view.findViewById<View>(R.id.category_default).setOnClickListener { viewModel.chooseCategory(GreetingCategory.DEFAULT) }
        view.findViewById<View>(R.id.category_custom).setOnClickListener { viewModel.chooseCategory(GreetingCategory.CUSTOM_MEDIA) }
        view.findViewById<View>(R.id.category_tts).setOnClickListener {
            viewModel.chooseCategory(GreetingCategory.TEXT_TO_SPEECH)
            // The category is chosen first, then the text-to-speech screen opens, where the spoken
            // greeting is made.
            findNavController().navigate(R.id.action_to_vm_greetings_tts)
        }
        val upload = view.findViewById<View>(R.id.upload_button)
        upload.setOnClickListener { pickFile.launch("audio/*") }
        val record = view.findViewById<View>(R.id.record_button)
        // Shown in childFragmentManager, so the dialog belongs to this fragment.
        record.setOnClickListener { RecordGreetingFragment().show(childFragmentManager, RecordGreetingFragment.TAG) }
        val save = view.findViewById<View>(R.id.save_button)
        save.setOnClickListener { viewModel.assignGreeting() }

        viewModel.viewStates().observe(viewLifecycleOwner) { state ->
            val category = state.candidate.category()
            view.findViewById<RadioButton>(R.id.category_default).isChecked = category == GreetingCategory.DEFAULT
            view.findViewById<RadioButton>(R.id.category_tts).isChecked = category == GreetingCategory.TEXT_TO_SPEECH
            view.findViewById<RadioButton>(R.id.category_custom).isChecked = category == GreetingCategory.CUSTOM_MEDIA
            list.isVisible = category == GreetingCategory.CUSTOM_MEDIA
            upload.isVisible = category == GreetingCategory.CUSTOM_MEDIA
            record.isVisible = category == GreetingCategory.CUSTOM_MEDIA
            // Only remote greetings carry a domain model, so default, dummy and local candidates
            // pass null and no list row is highlighted.
            adapter.setSelected(state.candidate.greeting())
            // Checked again on every state from isReadyToAssign, not from the category alone.
            save.isEnabled = viewModel.isReadyToAssign()
        }
        customViewModel.viewEffects().observe(viewLifecycleOwner) {
            // Progress effects are skipped; every other custom effect, whether big file, logout or
            // common error, shows the same upload failure dialog.
            if (it !is CustomGreetingViewEffect.ProgressViewEffect) showErrorDialog(getString(R.string.FailedToUpload))
        }
        viewModel.viewEffects().observe(viewLifecycleOwner) {
            // The cast requires this view model to emit only GreetingEditorViewEffect. Success
            // closes the editor; failure shows the connection error dialog and keeps the editor
            // open.
            when (it as GreetingEditorViewEffect) {
                GreetingEditorViewEffect.GreetingAssignedSuccessful -> findNavController().navigateUp()
                is GreetingEditorViewEffect.GreetingAssignedFailed -> showConnectionErrorDialog()
            }
        }
    }

    private fun showGreetings(result: Result<Pair<Boolean, List<GreetingDomainModel>>>) {
        // A failed load leaves the list as it was; of the success pair only the list is used, not
        // the Boolean.
        val greetings = (result as? Result.Success)?.data?.second ?: return
        (view?.findViewById<RecyclerView>(R.id.greetings_list)?.adapter as? GreetingsListAdapter)
            ?.setGreetings(greetings.map { GreetingItem.Greeting(it) })
    }

    /**
     * Gives the server-side greeting of the remote candidates that carry one; every other
     * candidate gives null.
     */
    private fun com.dortevik.android.asl.voicemail.greetings.domain.GreetingCandidate.greeting(): GreetingDomainModel? =
        when (this) {
            is RemoteGreetingCandidate.GreetingUpload -> greeting
            is RemoteGreetingCandidate.GreetingRecording -> greeting
            is RemoteGreetingCandidate.GreetingTts -> greeting
            is RemoteGreetingCandidate.GreetingDraftTts -> greeting
            else -> null
        }
}
