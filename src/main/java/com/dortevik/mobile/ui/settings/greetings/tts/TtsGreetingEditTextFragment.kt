/*
 * Lets the user type the greeting text and open the voice chooser, keeping both in the
 * activity-scoped TtsGreetingsViewModel. Typed text passes the input filter first.
 * afterTextChanged then pushes it to the view model and updates whether the done item is enabled.
 * View states come back through render. That path rewrites the field only when its text differs
 * from the state, which stops the echo from looping. The done item is added while the view is at
 * least resumed; it calls editTts and then navigates up.
 */
package com.dortevik.mobile.ui.settings.greetings.tts

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.navigation.fragment.findNavController
import androidx.core.view.MenuProvider
import com.dortevik.android.asl.voicemail.greetings.domain.TtsVoice
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.FragmentGreetingTtsEditBinding
import com.dortevik.mobile.ui.BaseFragment
import com.dortevik.mobile.ui.settings.greetings.ViewGroupOnClickListener.Companion.setAllOnClickListener

class TtsGreetingEditTextFragment : BaseFragment() {

    /**
     * Scoped to the activity, so this screen and TtsGreetingFragment work on the same instance and
     * the same state.
     */
    private val viewModel by activityViewModels<TtsGreetingsViewModel>()

    private var _binding: FragmentGreetingTtsEditBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * NullPointerException.
     */
    private val binding get() = _binding!!

    /**
     * Null until the menu is created, so validateMenu does nothing before then.
     */
    private var doneMenuItem: MenuItem? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = FragmentGreetingTtsEditBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the binding so the fragment does not keep the destroyed view hierarchy.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Sets the limit shown by the layout's character counter.
        binding.ttsInputLayout.counterMaxLength = 150
        // Drops surrogates, non-spacing marks and other symbols (e.g. emoji) from typed text
        binding.ttsEditText.filters = arrayOf(
            InputFilter { source, _, _, _, _, _ ->
                source.toString()
                    .filterNot {
                        // Each char is tested on its own and matches are removed. An emoji is two
                        // surrogate chars, so pasting "a", emoji, "b" inserts "ab". "e" followed
                        // by a combining accent inserts "e".
                        Character.getType(it) == Character.SURROGATE.toInt() ||
                                Character.getType(it) == Character.NON_SPACING_MARK.toInt() ||
                                Character.getType(it) == Character.OTHER_SYMBOL.toInt()
                    }
            }
        )
        binding.ttsEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // This also fires when renderText calls setText. In that case the view model gets back
            // the same text it already holds.
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    viewModel.setText(it.toString())
                    validateMenu()
                }
            }
        })

        // Opens the voice selection destination.
        binding.voiceButton.setAllOnClickListener {
            findNavController().navigate(R.id.action_to_vm_greetings_tts_voice)
        }

        // Tied to the view lifecycle, so updates stop once the binding is cleared.
        viewModel.viewStates().observe(viewLifecycleOwner) {
            render(it)
        }

        setupOptionsMenu()
    }

    private fun render(viewState: TtsGreetingViewState) {
        renderVoice(viewState.voice)
        renderText(viewState.text)
    }

    private fun renderText(ttsText: String?) {
        val text = ttsText.orEmpty()
        // Guard against the loop: setText triggers afterTextChanged, which updates the state,
        // which comes back here. The second time through, the texts match and nothing is
        // rewritten.
        if (binding.ttsEditText.text.toString() != text) {
            binding.ttsEditText.setText(text)
            // Moves the cursor to the end of the text that was just placed.
            binding.ttsEditText.setSelection(binding.ttsEditText.length())
        }
    }

    private fun renderVoice(voice: TtsVoice) {
        binding.voiceValue.text = voice.toUIString(requireContext())
    }

    private fun setupOptionsMenu() {
        // Removed when the view lifecycle is destroyed, so the done item never outlives this
        // screen's view.
        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.menu_done, menu)
                doneMenuItem = menu.findItem(R.id.menu_done)
            }

            // Recomputes the enabled state every time the menu is prepared.
            override fun onPrepareMenu(menu: Menu) {
                validateMenu()
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                if (menuItem.itemId == R.id.menu_done) {
                    createTts()
                }
                // Returns true only for the done item, which leaves other items to other handlers.
                return menuItem.itemId == R.id.menu_done
            }

        }, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    private fun validateMenu() {
        // The view model's checkGreeting alone decides whether saving is allowed.
        doneMenuItem?.isEnabled = viewModel.checkGreeting()
    }

    private fun createTts() {
        // Runs before leaving, while the view model still holds the latest typed text.
        viewModel.editTts()
        findNavController().navigateUp()
    }
}
