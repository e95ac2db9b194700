/*
 * Shows the current TTS greeting candidate in a player, plus a button that opens the text editor.
 * State and one-off effects both come from the activity-scoped TtsGreetingsViewModel, which this
 * screen shares with the editor. Each state shows or hides the player and switches the button
 * label. Each effect shows an error dialog when creation or validation fails, and does nothing on
 * success.
 */
package com.dortevik.mobile.ui.settings.greetings.tts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.dortevik.android.asl.voicemail.greetings.domain.MediaGreetingCandidate
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.FragmentTtsGreetingBinding
import com.dortevik.mobile.ui.BaseFragment
import com.dortevik.mobile.ui.settings.greetings.tts.TtsGreetingsViewModel.TtsGreetingViewEffect

class TtsGreetingFragment : BaseFragment() {

    private var _binding: FragmentTtsGreetingBinding? = null
    private val binding get() = _binding!!
    /**
     * Shared with the edit screen, so text saved there shows up here after navigating back.
     */
    private val viewModel by activityViewModels<TtsGreetingsViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = FragmentTtsGreetingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.editButton.setOnClickListener {
            findNavController().navigate(R.id.action_to_vm_greetings_tts_edit)
        }

        viewModel.viewStates().observe(viewLifecycleOwner) {
            render(it)
        }
        viewModel.viewEffects().observe(viewLifecycleOwner) {
            // Assumes every emitted effect is a TtsGreetingViewEffect; any other type throws
            // ClassCastException.
            renderEffect(it as TtsGreetingViewEffect)
        }
    }

    private fun render(viewState: TtsGreetingViewState) {
        renderPlayer(viewState.candidate)
        // The label reads "edit" once a candidate exists and "enter" before that.
        renderText(viewState.candidate != null)
    }

    private fun renderEffect(viewEffect: TtsGreetingViewEffect) {
        when (viewEffect) {
            TtsGreetingViewEffect.ErrorCreation -> showErrorDialog(getString(R.string.GreetingCreationError))

            TtsGreetingViewEffect.ValidationFailed -> showErrorDialog(getString(R.string.GreetingTtsCheckError))

            // Nothing is shown on success; the state update alone refreshes the player.
            TtsGreetingViewEffect.SuccessCreation -> {
            }
        }
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    private fun renderText(ttsGreeting: Boolean) {
        binding.editText.text =
            getString(if (ttsGreeting) R.string.EditGreeting else R.string.EnterGreeting)
    }

    private fun renderPlayer(greeting: MediaGreetingCandidate?) {
        binding.playerContainer.apply {
            // With no candidate, the player is not reset, only hidden.
            greeting?.let { player.setGreeting(it) }
            playerLayoutRoot.visibility = if (greeting != null) View.VISIBLE else View.GONE
        }
    }
}
