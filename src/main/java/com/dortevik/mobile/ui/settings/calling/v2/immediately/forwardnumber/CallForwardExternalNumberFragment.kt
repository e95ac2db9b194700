/*
 * Shows the screen for forwarding calls to an external number, with caller-ID and
 * require-key-press options and a save menu action. The call-forward mode comes from navigation
 * arguments in onCreate. onViewCreated then adds the menu, observes view states and one-off
 * effects, and wires listeners, including a number validator on the input. Each validation reports
 * the raw text and an error flag to the view model, and each rendered state writes values back
 * into the views and toggles save. Views are reached through a binding that exists only between
 * onCreateView and onDestroyView.
 */
package com.dortevik.mobile.ui.settings.calling.v2.immediately.forwardnumber

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.core.view.MenuProvider
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.dortevik.android.asl.utils.ContactUtils
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.FragmentCallForwardForwardingNumberBinding
import com.dortevik.mobile.ui.BaseFragment
import com.dortevik.mobile.ui.settings.calling.v2.immediately.forwardnumber.viewmodel.CallForwardExternalNumberViewModel
import com.dortevik.mobile.ui.settings.calling.v2.immediately.forwardnumber.viewmodel.CallForwardExternalNumberViewState
import com.dortevik.mobile.ui.views.common.CustomNumberTextInput

class CallForwardExternalNumberFragment : BaseFragment() {

    /**
     * Holds the view binding only while the view exists; the binding getter throws if used before
     * onCreateView or after onDestroyView.
     */
    private var _binding: FragmentCallForwardForwardingNumberBinding? = null
    private val viewModel: CallForwardExternalNumberViewModel by viewModels()
    private val args: CallForwardExternalNumberFragmentArgs by navArgs()
    private val binding get() = _binding!!
    /**
     * Set once the menu is created; render uses a safe call because states can arrive before the
     * menu exists.
     */
    private var menuItemSave: MenuItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before any view or observer exists, so the mode is set before the first state is
        // rendered.
        viewModel.setCallForwardMode(args.isOfflineMode)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding =
            FragmentCallForwardForwardingNumberBinding.inflate(inflater, container, false)
        return binding.root
    }

    private fun setListeners() {
        binding.originalNumber.setOnClickListener { viewModel.originalNumberSelected() }
        binding.companyNumber.setOnClickListener { viewModel.companyNumberSelected() }
        binding.requireKey.setOnClickListener {
            viewModel.checkRequireKeyPressChanged(binding.requireKey.isChecked)
        }

        // The validator is attached only when a dialplan is present; without one the input gets no
        // validation from here.
        viewModel.dialplan?.let {
            binding.externalNumberText.setValidatorNumber(it, getErrorId)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupMenuOptions()
        viewModel.viewStates().observe(viewLifecycleOwner) {
            render(it)
        }
        viewModel.viewEffects().observe(viewLifecycleOwner) {
            renderEffect(it as CallForwardExternalNumberViewModel.CallForwardExternalNumberEffect)
        }
        setListeners()
        // Disables the pull gesture; the spinner is still shown through isRefreshing in render.
        binding.refresh.isEnabled = false
    }

    private fun setupMenuOptions() {
        requireActivity().addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.menu_save, menu)
                menu.findItem(R.id.menu_save).also {
                    menuItemSave = it
                    // Starts from isSaveEnabled; later states reset it from isError.
                    it.isEnabled = viewModel.isSaveEnabled
                }
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                if (menuItem.itemId == R.id.menu_save) {
                    viewModel.saveClicked()
                }
                // Returns true only for save, leaving other items to other providers.
                return menuItem.itemId == R.id.menu_save
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    private val getErrorId = object : CustomNumberTextInput.NumberTextValidator {
        override fun validate(text: String): Int? {
            var errorStringResId: Int? = null
            // Empty input counts as no error; the view model hears of the change before
            // returning.
            if (text.isEmpty()) {
                viewModel.textChanged(text)
                viewModel.errorChanged(false)
                return null
            }

            // Keep only digits, '#' and '*' before validating
            val pattern = Regex("[^#*0-9]")
            // For example, "(555) 123-4567" becomes "5551234567", and "*72#" is kept as is.
            text.replace(pattern, "").let {
                val phValidationResult = ContactUtils.isValidNumber(
                    it,
                    false,
                    viewModel.callForwardValidationStrategy
                )
                if (!phValidationResult.isNumberValid) {
                    // Uses the validator's own message when it has one, otherwise the generic
                    // invalid-number string.
                    errorStringResId = if (phValidationResult.hasError()) {
                        phValidationResult.errorStringResId
                    } else
                        R.string.InvalidNumber
                }
            }
            // The view model receives the unfiltered text, while only the filtered characters were
            // validated.
            viewModel.textChanged(text)
            viewModel.errorChanged(errorStringResId != null)
            return errorStringResId
        }
    }

    private fun render(viewState: CallForwardExternalNumberViewState) {
        viewState.run {
            binding.externalNumberText.setText(inputNumber)
            binding.originalNumber.isChecked = keepCallerId
            // The two caller-ID options are kept exclusive: exactly one is checked.
            binding.companyNumber.isChecked = !keepCallerId
            binding.requireKey.isChecked = requireKeyPress
            binding.refresh.isRefreshing = isRefreshing
            menuItemSave?.isEnabled = !isError
        }
    }

    private fun renderEffect(effect: CallForwardExternalNumberViewModel.CallForwardExternalNumberEffect) {
        // Effects other than closing and the save error are ignored.
        when (effect) {
            CallForwardExternalNumberViewModel.CallForwardExternalNumberEffect.CloseScreen -> findNavController().popBackStack()
            CallForwardExternalNumberViewModel.CallForwardExternalNumberEffect.SaveCallForwardError -> showConnectionErrorDialog()
            else -> {}
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment holds no reference to the destroyed view.
        _binding = null
    }
}
