/*
 * Shows a dialpad for typing the number an active call is transferred to, and turns user input
 * into actions sent to a view model. The picker type is read from the arguments in onCreate and
 * handed to the view model in onViewCreated, after the hosting call activity has injected the
 * factory the view model is built with. Dialpad and erase presses are replayed as key events on
 * the number field, which also decides whether the dial button is enabled. Observed states attach
 * a number formatter, ask before transferring to a busy contact, or place a new call, while
 * effects show an error dialog.
 */
package com.dortevik.mobile.v2.call.calltransfer.transferdialpad

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.dortevik.mobile.AppConfigStore
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.FragmentTransferDialpadBinding
import com.dortevik.mobile.ui.home.DndViewModel
import com.dortevik.mobile.ui.home.showDndToolbarIfNeeded
import com.dortevik.mobile.ui.views.DialpadViewV2
import com.dortevik.mobile.utilities.CallHelper
import com.dortevik.mobile.utilities.PhoneNumberFormattingTextWatcher
import com.dortevik.mobile.v2.call.CallActivity
import com.dortevik.mobile.v2.call.calltransfer.contactpicker.ContactPickerFragment
import com.dortevik.mobile.viewmodelutils.ViewModelFactory
import javax.inject.Inject

class TransferDialpadFragment : Fragment() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    private val dndViewModel by viewModels<DndViewModel>()

    private lateinit var viewModel: TransferDialpadViewModel

    private lateinit var pickerType: ContactPickerFragment.ContactPickerType

    private var _binding: FragmentTransferDialpadBinding? = null

    /**
     * Throws a NullPointerException if used outside the span from onCreateView to onDestroyView,
     * since _binding is null there.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The type must be stored under the key newInstance uses; if it is missing or of another
        // type, creation fails at once with IllegalArgumentException.
        pickerType = arguments?.get(BUNDLE_ARGS_PICKER_TYPE) as? ContactPickerFragment.ContactPickerType
            ?: throw IllegalArgumentException("bundleArgsPickerType should be passed")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentTransferDialpadBinding.inflate(inflater, container, false)

        activity?.showDndToolbarIfNeeded(viewLifecycleOwner, binding.root.findViewById(R.id.dnd_toolbar), dndViewModel)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (activity as CallActivity).callActivityComponent.inject(this)

        // Injection on the line above must run first, because the factory is a lateinit property.
        viewModel = ViewModelProviders.of(this, viewModelFactory)[TransferDialpadViewModelImpl::class.java]
        viewModel.initViewModel(pickerType)

        // Starts disabled; keyPressed and the long-press erase are what change it afterwards.
        binding.dialBtn.isEnabled = false

        binding.dialBtn.setOnClickListener {
            // Sends the field text as shown, including any separators the formatting watcher has
            // added.
            viewModel.sendAction(TransferDialpadAction.TransferCallAction(binding.number.text.toString()))
        }

        binding.dialpad.setLisener(object : DialpadViewV2.KeyClickListener {
            override fun onKeyPressed(keyCode: Int) {
                keyPressed(keyCode)
            }
        })
        binding.dialpad.setHapticEnabled(AppConfigStore.isHapticEnabled())
        binding.keypadToolbar.apply {
            toolbar.title = getString(R.string.Keypad)
            toolbar.inflateMenu(R.menu.menu_terms)
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
            toolbar.setNavigationOnClickListener {
                viewModel.sendAction(TransferDialpadAction.PressBackAction)
            }
            toolbar.setOnMenuItemClickListener {
                if (it.itemId == R.id.action_close) {
                    viewModel.sendAction(TransferDialpadAction.CloseClickAction)
                }
                true
            }
        }

        binding.eraseBtn.setOnClickListener {
            // With no visible cursor, the caret is moved to the end first so that delete takes the
            // last digit. For "123 " the caret goes to 3, and "3" is removed rather than the
            // trailing space.
            if (!binding.number.isCursorVisible) {
                moveCursorToLastNonSeparator()
            }

            keyPressed(KeyEvent.KEYCODE_DEL)
        }

        binding.eraseBtn.setOnLongClickListener {
            // A long press clears the whole number at once, so dialing is disabled too.
            binding.number.setText("")
            binding.dialBtn.isEnabled = false
            true
        }

        viewModel.viewEffects().observe(viewLifecycleOwner) {
            when (it) {
                is TransferDialpadViewEffect.WrongNumberError -> {
                    MaterialAlertDialogBuilder(requireContext(), R.style.MaterialAlertDialog)
                        .setPositiveButton(R.string.Ok) { dialog, _ ->
                            dialog.dismiss()
                        }
                        .setTitle(getString(R.string.WeAreSorry))
                        .setMessage(getString(R.string.CouldNotTransferTheCall))
                        .show()
                }
            }
        }

        viewModel.viewStates().observe(viewLifecycleOwner) {
            when (it) {
                is TransferDialpadState.Fetched -> {
                    // The formatter is built from the fetched dialplan and the maximum length from
                    // resources, and it acts on every later edit of the field.
                    binding.number.addTextChangedListener(
                        PhoneNumberFormattingTextWatcher(
                            it.dialplan,
                            resources.getInteger(R.integer.edit_text_number_max_length),
                            false
                        )
                    )
                }

                is TransferDialpadState.ContactIsInCall -> {
                    val title = "${it.name} ${getString(R.string.IsOnAnActiveCall)}"
                    MaterialAlertDialogBuilder(requireContext(), R.style.MaterialAlertDialog)
                        .setPositiveButton(R.string.Transfer) { dialog, _ ->
                            viewModel.sendAction(TransferDialpadAction.ConfirmTransferAction(it.phone))
                            dialog.dismiss()
                        }
                        .setNegativeButton(R.string.Cancel) { dialog, _ ->
                            dialog.dismiss()
                        }
                        .setTitle(title)
                        .setMessage(getString(R.string.DoYouStillWantToTransfer))
                        .show()
                }

                is TransferDialpadState.AddNewCall -> {
                    // Places an ordinary call instead of a transfer; the cast requires the host
                    // activity to be an AppCompatActivity.
                    CallHelper.getInstance().makeCall(activity as AppCompatActivity, it.phone)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references so they are not held once the view is gone.
        _binding = null
    }

    private fun moveCursorToLastNonSeparator() {
        val number = binding.number.text.toString()
        if (number.isEmpty()) return

        var cursorPos = number.length
        // Only a single trailing space is skipped; "12 3" keeps the caret at 4.
        if (number[cursorPos - 1] == ' ') {
            cursorPos--
        }

        // A number made of just " " gives 0, and then the selection is left unchanged.
        if (cursorPos > 0) {
            binding.number.setSelection(cursorPos)
        }
    }

    private fun keyPressed(kc: Int) {
        val event = KeyEvent(KeyEvent.ACTION_DOWN, kc)
        if (kc == KeyEvent.KEYCODE_PLUS) {
            // Only one "+" is allowed in the number
            if (!binding.number.text.toString().contains("+")) {
                binding.number.onKeyDown(kc, event)
            }
        } else {
            binding.number.onKeyDown(kc, event)
        }

        val text = binding.number.text
        // Checked after every key, so deleting the last character disables dialing again.
        binding.dialBtn.isEnabled = !(text == null || text.isEmpty())
    }

    companion object {

        const val FRAGMENT_TAG = "TransferDialpadFragmentTag"

        private const val BUNDLE_ARGS_PICKER_TYPE = "bundleArgsPickerType"

        @JvmStatic
        fun newInstance(pickerType: ContactPickerFragment.ContactPickerType): TransferDialpadFragment {
            val args = Bundle()

            // Stored as a Serializable, and read back in onCreate with a safe cast to the picker
            // type.
            args.putSerializable(BUNDLE_ARGS_PICKER_TYPE, pickerType)

            val fragment = TransferDialpadFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
