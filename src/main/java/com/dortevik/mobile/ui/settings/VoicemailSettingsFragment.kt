/*
 * Shows the voicemail settings screen: it renders the current greeting, a refresh spinner and
 * one-off effects from a view model shared with the host activity. The view model is asked to
 * refresh on every start and on pull-to-refresh, and its greeting, progress and effect streams are
 * observed for the lifetime of the view. The view binding exists only between onCreateView and
 * onDestroyView. The greeting button opens the greetings screen, but only once a greeting state
 * other than NotInitialised has been rendered.
 */
package com.dortevik.mobile.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.dortevik.android.asl.voicemail.greetings.domain.GreetingState
import com.dortevik.android.asl.voicemail.greetings.domain.MediaGreetingCandidate
import com.dortevik.android.asl.voicemail.greetings.domain.toCandidate
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.FragmentVoicemailSettingsBinding
import com.dortevik.mobile.ui.BaseFragment
import com.dortevik.mobile.utilities.CallHelper

class VoicemailSettingsFragment : BaseFragment() {
    /**
     * Holds the binding only while the view exists; it is cleared in onDestroyView so the fragment
     * does not keep a destroyed view hierarchy.
     */
    private var _binding: FragmentVoicemailSettingsBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so use it only in view-lifecycle
     * callbacks.
     */
    private val binding: FragmentVoicemailSettingsBinding get() = _binding!!
    /**
     * Scoped to the activity, so the greeting state survives this fragment being recreated and is
     * shared with other fragments of that activity.
     */
    private val viewModel: VoicemailSettingsViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = FragmentVoicemailSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are tied to viewLifecycleOwner, so they stop with the view and do not touch a
        // cleared binding.
        viewModel.greeting.observe(viewLifecycleOwner) { updateUI(it) }
        viewModel.progress.observe(viewLifecycleOwner) { updateProgress(it) }
        // Initial listener; updateUI replaces it on every greeting update and removes it for
        // NotInitialised.
        binding.greetingBtn.setOnClickListener { openGreetingsScreen() }
        binding.refresher.setOnRefreshListener { viewModel.onRefresh() }
        viewModel.effect.observe(viewLifecycleOwner) { it.renderViewEffect() }
    }

    private fun openGreetingsScreen() {
        // The flag asks the greetings screen to start from a reset state.
        findNavController().navigate(
            R.id.action_to_vm_greetings,
            bundleOf(ARG_RESET_GREETINGS to true)
        )
    }

    private fun VoicemailSettingsViewModel.ViewEffect.renderViewEffect() {
        when (this) {
            VoicemailSettingsViewModel.ViewEffect.ErrorViewEffect -> showConnectionErrorDialog()
            is VoicemailSettingsViewModel.ViewEffect.PhoneNumberViewEffect -> {
                // With no attached activity, this passes null to makeCall.
                CallHelper.getInstance().makeCall(activity as AppCompatActivity?, phone)
            }
        }
    }

    private fun updateProgress(isRefreshing: Boolean) {
        binding.refresher.isRefreshing = isRefreshing
    }

    private fun updateUI(greeting: GreetingState) {
        when (greeting) {
            // Before the greeting loads, the player is hidden and the button does nothing; the
            // type text is left unchanged.
            GreetingState.NotInitialised -> {
                binding.player.visibility = View.GONE
                binding.greetingBtn.setOnClickListener(null)
            }
            is GreetingState.Default -> {
                binding.player.visibility = View.GONE
                binding.greetingType.text = getString(R.string.Default)
                binding.greetingBtn.setOnClickListener { openGreetingsScreen() }
            }
            is GreetingState.GreetingTts -> {
                binding.player.visibility = View.VISIBLE
                binding.player.setGreeting(greeting.toCandidate() as MediaGreetingCandidate)
                binding.greetingType.text = getString(R.string.TextToSpeech)
                binding.greetingBtn.setOnClickListener { openGreetingsScreen() }
            }
            is GreetingState.GreetingUpload -> {
                binding.player.visibility = View.VISIBLE
                binding.player.setGreeting(greeting.toCandidate() as MediaGreetingCandidate)
                binding.greetingType.text = getString(R.string.GreetingSourceUpload)
                binding.greetingBtn.setOnClickListener { openGreetingsScreen() }
            }
            is GreetingState.GreetingRecording -> {
                binding.player.visibility = View.VISIBLE
                binding.player.setGreeting(greeting.toCandidate() as MediaGreetingCandidate)
                binding.greetingType.text = getString(R.string.Recording)
                binding.greetingBtn.setOnClickListener { openGreetingsScreen() }
            }
            else -> {}
        }
    }

    override fun onStart() {
        super.onStart()
        // Reloads every time the fragment becomes visible, including on return from the greetings
        // screen.
        viewModel.onRefresh()
    }

    override fun onDestroyView() {
        // Cleared before super so nothing reaches the binding once teardown begins.
        _binding = null
        super.onDestroyView()
    }

    companion object {
        const val ARG_RESET_GREETINGS = "reset_greetings"
    }
}
