/*
 * Runs the screen where the user enters a six-digit verification code, either on an on-screen
 * dialpad or by pasting it from the clipboard through a long-press popup. Both input paths write
 * into one SixDigitsModel, whose listener clears the inline error and asks the view model to
 * verify once six digits are present. The view model sends back view states (loading, email,
 * resend countdown, connectivity), drawn by render, and one-shot effects that become navigation, a
 * dialog or inline error text. The binding is usable only between onCreateView and onDestroyView.
 */
package com.dortevik.mobile.ui.messaging.verification.checkcode.view

import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController

import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.FragmentVerificationCheckCodeBinding
import com.dortevik.mobile.ui.BaseFragment
import com.dortevik.mobile.ui.MaterialDialogFragment
import com.dortevik.mobile.ui.messaging.verification.checkcode.viewmodel.VerificationCheckCodeViewModel
import com.dortevik.mobile.ui.messaging.verification.checkcode.viewmodel.VerificationCheckCodeViewModel.VerificationCheckCodeEffect
import com.dortevik.mobile.ui.messaging.verification.checkcode.viewmodel.VerificationCheckCodeViewState
import com.dortevik.mobile.ui.messaging.verification.sendcode.view.VerificationSendCodeFragmentDirections
import com.dortevik.mobile.ui.views.DialpadViewV2
import com.dortevik.mobile.utilities.ScreenUtils
import com.dortevik.mobile.utilities.SixDigitsModel

import java.util.regex.Pattern

class VerificationCheckCodeFragment : BaseFragment() {
    private val verificationViewModel: VerificationCheckCodeViewModel by viewModels()

    private var _binding: FragmentVerificationCheckCodeBinding? = null
    /**
     * Throws if read after onDestroyView has cleared _binding, so only view-lifecycle code may
     * touch it.
     */
    private val binding get() = _binding!!

    /**
     * Held by the fragment rather than the view, so entered digits outlive a view recreation of
     * the same fragment instance.
     */
    private val verificationCodeInputData = SixDigitsModel()
    /**
     * The model outlives the view, so without this flag each onViewCreated would register one more
     * listener on it.
     */
    private var inputListenerAdded = false
    /**
     * Kept so showErrorDialog can tell whether a dialog is already on screen.
     */
    private var errorDialog: MaterialDialogFragment? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        _binding = FragmentVerificationCheckCodeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        showBackButton()

        // Observers are bound to viewLifecycleOwner, so they stop delivering once the view is
        // destroyed.
        verificationViewModel.viewStates().observe(viewLifecycleOwner) {
            render(it)
        }
        verificationViewModel.viewEffects().observe(viewLifecycleOwner) {
            renderEffects(it as VerificationCheckCodeEffect)
        }

        binding.resendCodeButton.setOnClickListener {
            verificationViewModel.requestCode()
        }

        binding.codeVerificationDialpadView.setLisener(object : DialpadViewV2.KeyClickListener {
            override fun onKeyPressed(keyCode: Int) {
                onDialpadKeyPressed(keyCode)
            }
        })

        binding.sixDigitsIndicator.setData(verificationCodeInputData)

        if (!inputListenerAdded) {
            verificationCodeInputData.addListener(object : SixDigitsModel.Listener {
                override fun onChanged(data: SixDigitsModel) {
                    onVerificationCodeInputUpdated(data)
                }
            })
            inputListenerAdded = true
        }

        // Inflated once per view with no parent; each long press reuses this same view inside a
        // new popup.
        val pasteWindowView = LayoutInflater.from(requireContext())
            .inflate(R.layout.layout_paste_window, null)

        binding.sixDigitsIndicator.setOnLongClickListener {
            // The width is 100 dp converted to pixels, and the height wraps the pasted view's
            // content.
            val popupWindow = PopupWindow(
                pasteWindowView,
                ScreenUtils.dpToPx(PASTE_WINDOW_WIDTH.toFloat()),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
            )

            popupWindow.elevation = 100f

            // Set again on every long press so a click dismisses the popup that is currently
            // showing.
            pasteWindowView.setOnClickListener {
                verifyCodeAndPaste()
                popupWindow.dismiss()
            }

            popupWindow.showAsDropDown(it)
            // Returning true consumes the long click.
            return@setOnLongClickListener true
        }

        setupMenuOptions()

        binding.resendCodeButton.setTextAppearance(R.style.VerifyTextStyle)

        super.onViewCreated(view, savedInstanceState)
    }

    private fun setupMenuOptions() {
        // The cast throws if the hosting activity does not implement MenuHost.
        val menuHost: MenuHost = requireActivity() as MenuHost

        // Bound to viewLifecycleOwner at RESUMED, so the help item is present only while the
        // fragment is resumed and goes away with the view.
        menuHost.addMenuProvider(object : MenuProvider {

            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.menu_help, menu)
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                return when (menuItem.itemId) {
                    R.id.menu_help -> {
                        openHelpScreen()
                        true
                    }
                    else -> false
                }
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    /**
     * Effects not listed here fall into the empty else branch and are ignored.
     */
    private fun renderEffects(effect: VerificationCheckCodeEffect) {
        when (effect) {
            VerificationCheckCodeEffect.OpenMessagesScreenEffect -> {
                openMessagesScreen()
            }
            VerificationCheckCodeEffect.ShowErrorEffect -> {
                showErrorDialog(R.string.CommonServerError)
            }
            VerificationCheckCodeEffect.InvalidCodeEffect -> {
                showErrorCode(R.string.CodeInvalid)
            }
            VerificationCheckCodeEffect.TooManyAttemptsEffect -> {
                showErrorCode(R.string.TooManyAttempts)
            }
            else -> {}
        }
    }

    private fun showErrorDialog(resId: Int) {
        // Avoids stacking a second dialog when another server error arrives while one is still
        // shown.
        if (errorDialog?.isAdded == true)
            return

        errorDialog = MaterialDialogFragment.createDialog(
            null,
            getString(resId),
            getString(R.string.Ok),
            null,
            null
        )

        errorDialog?.let {
            // Not cancelable, so a back press or an outside touch does not dismiss it.
            it.isCancelable = false
            it.show(childFragmentManager)
        }
    }

    private fun showErrorCode(resId: Int) {
        // Stays visible until the next input change sets it to INVISIBLE, which keeps its layout
        // space.
        binding.viewCodeError.visibility = View.VISIBLE
        binding.viewCodeError.text = getString(resId)
    }

    private fun openMessagesScreen() {
        // Pops back to the start destination, keeping it, so pressing back from messages does not
        // return to code entry.
        findNavController().navigate(
            VerificationSendCodeFragmentDirections.actionToMessagesFragment(),
            NavOptions.Builder()
                .setPopUpTo(findNavController().graph.startDestinationId, false)
                .build()
        )
    }

    private fun openHelpScreen() {
        findNavController().navigate(VerificationCheckCodeFragmentDirections.actionToHelpFragment())
    }

    private fun onVerificationCodeInputUpdated(data: SixDigitsModel) {
        binding.viewCodeError.visibility = View.INVISIBLE
        // Runs on every change, but verification starts only when the model holds exactly six
        // digits, whether typed or pasted.
        if (data.size == 6) {
            verificationViewModel.verifyCode(data.toString())
        }
    }

    private fun verifyCodeAndPaste() {
        val clipboard =
            requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipDescription: ClipDescription? = clipboard.primaryClipDescription
        // Does nothing when the clipboard is empty or has no description.
        if (!clipboard.hasPrimaryClip() || clipDescription == null) {
            return
        }

        if (clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            val primaryClip: ClipData = clipboard.primaryClip ?: return

            // Only the first clip item is read.
            val clipboardText = primaryClip.getItemAt(0).text.toString()

            // find takes the first run of six digits anywhere in the text; for example, "Your
            // code: 482913." yields 482913, and "12345678" yields 123456.
            val clipboardPattern = Pattern.compile(SIX_DIGITS_PATTERN)
            val matcher = clipboardPattern.matcher(clipboardText)

            if (!matcher.find())
                return

            val code = matcher.group(1) ?: return
            // Replaces whatever was typed with the pasted code in the model that the dialpad also
            // writes to.
            verificationCodeInputData.set(code)
        }
    }

    /**
     * Android keycodes 0 to 9 are consecutive, so subtracting KEYCODE_0 gives the digit; for
     * example, KEYCODE_7 minus KEYCODE_0 is 7. DEL removes the last digit, and all other keys are
     * ignored.
     */
    private fun onDialpadKeyPressed(keyCode: Int) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            verificationCodeInputData.removeLast()
        } else if (keyCode in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9) {
            verificationCodeInputData.add(keyCode - KeyEvent.KEYCODE_0)
        }
    }

    /**
     * Order matters: renderLoading enables the resend button when not loading, renderTime then
     * enables or disables it by countdown, and the next line disables it again while loading
     * because renderTime may have enabled it.
     */
    private fun render(viewState: VerificationCheckCodeViewState) {
        renderLoading(viewState.isLoading)
        renderEmail(viewState.email)
        renderTime(viewState.resendTime)
        if (viewState.isLoading) binding.resendCodeButton.isEnabled = false
        renderNoInternetConnection(viewState.noInternetConnectionVisible)
    }

    private fun renderNoInternetConnection(noInternetConnectionVisible: Boolean) {
        binding.connectionLayout.connectionLayout.visibility =
            if (noInternetConnectionVisible) View.VISIBLE else View.GONE
    }

    private fun renderEmail(email: String?) {
        // Falls back to a generic phrase when the email is null or empty.
        val userEmail = if (email?.isNotEmpty() == true) email else getString(R.string.YourEmail)
        binding.verificationExplanation.text = getString(R.string.SendCodeOnYourEmail, userEmail)
    }

    /**
     * A null resendTime means resending is allowed now, and a value means a countdown is still
     * running.
     */
    private fun renderTime(resendTime: Long?) {
        if (resendTime == null) {
            binding.resendCodeButton.isEnabled = true
        } else {
            binding.resendCodeButton.isEnabled = false
        }
        binding.resendCodeButton.setText(getResendButtonText(resendTime))
    }

    private fun getResendButtonText(resendTime: Long?): String {
        resendTime?.let {
            return getString(R.string.ResendCode) + " in " + format(resendTime)
        }
        return getString(R.string.ResendCode)
    }

    /**
     * For example, 125000 ms gives 125 % 60 = 5 seconds and 2 minutes, so "0:02:05". Hours wrap at
     * 24.
     */
    private fun format(milliseconds: Long): String {
        val seconds = (milliseconds / 1000) % 60
        val minutes = (milliseconds / (1000 * 60)) % 60
        val hours = (milliseconds / (1000 * 60 * 60)) % 24
        return String.format("%d:%02d:%02d", hours, minutes, seconds)
    }

    private fun renderLoading(isLoading: Boolean) {
        binding.resendCodeButton.isEnabled = !isLoading
        binding.resendCodeButton.setLoading(isLoading)
    }

    override fun onDestroyView() {
        // Drops the binding so the fragment does not keep the destroyed view hierarchy.
        _binding = null
        super.onDestroyView()
    }

    companion object {
        /**
         * Group 1 is the single capturing group that verifyCodeAndPaste reads.
         */
        private const val SIX_DIGITS_PATTERN = "([0-9]{6})"
        private const val PASTE_WINDOW_WIDTH = 100
    }
}
