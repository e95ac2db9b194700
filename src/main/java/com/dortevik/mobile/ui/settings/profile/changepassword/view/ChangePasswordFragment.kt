/*
 * Runs the screen for changing an account password or, when the view state says so, a voicemail
 * PIN. The view model pushes view states that switch the title, the checker rules, the keyboard
 * type, the field filters and the loading state. It also pushes one-off effects that replace the
 * single result dialog. Text watchers on the three fields re-run PasswordChecker on every edit to
 * show field errors and to enable or disable the Save menu item. Save sends the current and new
 * passwords to the view model as a DoneClicked action.
 */
package com.dortevik.mobile.ui.settings.profile.changepassword.view

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.dortevik.android.asl.password.PasswordChecker
import com.dortevik.android.asl.password.PasswordValidationError
import com.dortevik.android.asl.utils.PasswordConstants
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.FragmentChangePasswordBinding
import com.dortevik.mobile.ui.BaseFragment
import com.dortevik.mobile.ui.settings.profile.PasswordTextWatcher
import com.dortevik.mobile.ui.settings.profile.ProfileDialogs
import com.dortevik.mobile.ui.settings.profile.changepassword.viewmodel.ChangePasswordUserAction
import com.dortevik.mobile.ui.settings.profile.changepassword.viewmodel.ChangePasswordViewEffect
import com.dortevik.mobile.ui.settings.profile.changepassword.viewmodel.ChangePasswordViewModel

class ChangePasswordFragment : BaseFragment(){
    private var _binding: FragmentChangePasswordBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so only view-lifecycle code may
     * use it.
     */
    private val binding get() = _binding!!
    private val viewModel by viewModels<ChangePasswordViewModel>()
    private lateinit var passwordInputFilter: PasswordInputFilter
    /**
     * Created in initViews and reconfigured by every view state, so its mode flags always follow
     * the latest state.
     */
    lateinit var passwordChecker: PasswordChecker
    /**
     * Holds at most one dialog; each effect dismisses the previous one before storing its
     * replacement.
     */
    private var materialDialog: AlertDialog? = null
    /**
     * Stays null until onCreateOptionsMenu runs, so every use of it tolerates null.
     */
    private var saveMenuItem: MenuItem? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment framework attaches the returned root itself.
        _binding = FragmentChangePasswordBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setHasOptionsMenu(true)

        // initViews must run before observeViewState, because the state observer writes into the
        // lateinit filter and checker that initViews creates.
        initViews()
        observeViewState()
        observeViewEffects()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_save, menu)
        val saveMenuItem = menu.findItem(R.id.menu_save)
        // Starts disabled; the text watchers and updateIsLoading enable it only once all three
        // fields pass validation.
        saveMenuItem.isEnabled = false
        this.saveMenuItem = saveMenuItem
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.menu_save) {
            onSaveClicked()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroyView() {
        _binding = null
        // The success dialog navigates up when dismissed; closing it with the view must not.
        materialDialog?.setOnDismissListener(null)
        materialDialog?.dismiss()
        materialDialog = null
        super.onDestroyView()
    }



    private fun initViews() {
        binding.apply {
            // The lambda shows a short toast. updateTextFields puts this one instance on all three
            // password fields.
            passwordInputFilter = PasswordInputFilter {
                Toast.makeText(context, R.string.PasswordUnsupportedSymbolToast, Toast.LENGTH_SHORT).show()
            }

            confirmPswEditText.addTextChangedListener(
                object : PasswordTextWatcher(confirmPasswordInputLayout) {
                    override fun checkPass(password: String): Boolean {
                        val newPassword = newPswEditText.text.toString()
                        // The mismatch message is supplied on every check; the returned boolean
                        // alone says whether the confirmation equals the new password.
                        setError(requireContext().getString(R.string.PasswordsDoNotMatch))

                        return password == newPassword
                    }
                }
            )

            newPswEditText.addTextChangedListener(
                object : PasswordTextWatcher(newPasswordInputLayout) {
                    override fun checkPass(password: String): Boolean {
                        // Editing the new password can make an existing confirmation match or stop
                        // matching. The confirm watcher fires only on edits to its own field, so
                        // the confirm error is refreshed here.
                        newPasswordChanged(password)
                        // Returns null when the password passes every rule; otherwise the error is
                        // turned into a localized message for the field.
                        val validationError = passwordChecker.isValid(password)
                        validationError?.let { error ->
                            setError(error.getString(requireContext()))
                        }
                        return validationError == null
                    }
                }
            )

            // The watchers above use the checker only when text changes, which happens after this
            // assignment.
            passwordChecker = PasswordChecker()

            // Each of these three watchers recomputes the Save state from all fields, so an edit
            // to any one field can enable or disable Save.
            currPswEditText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    updateSaveButton(s)
                }
            })

            newPswEditText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    updateSaveButton(s)
                }
            })

            confirmPswEditText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    updateSaveButton(s)
                }
            })
        }
    }

    private fun updateSaveButton(view: Editable?) {
        val saveMenuItem = saveMenuItem
        if (saveMenuItem != null) {
            // The three-argument overload returns a Boolean covering the current, new and
            // confirmed values together.
            saveMenuItem.isEnabled = passwordChecker.isValid(
                currentPassword = binding.currPswEditText.text.toString(),
                newPassword = binding.newPswEditText.text.toString(),
                newPasswordConfirmed = binding.confirmPswEditText.text.toString()
            )
        }
    }

    private fun observeViewState() {
        viewModel.viewStates().observe(viewLifecycleOwner) { state ->
            setTitle(if (state.isVoicemailPin)
                getString(R.string.ChangeVoicemailPIN)
            else
                getString(R.string.ChangePassword))
            // The flags are set before updateIsLoading, which re-runs isValid, so the Save state
            // reflects the new mode.
            passwordInputFilter.isVoicemailPin = state.isVoicemailPin
            passwordChecker.isVoicemailPin = state.isVoicemailPin
            passwordChecker.allowOnlyDigits = state.allowOnlyDigits
            passwordChecker.secureCheck = state.secureCheck
            // The numeric keyboard is used when only digits are allowed or when a PIN is being
            // set.
            updateKeyboardInputType(state.allowOnlyDigits || state.isVoicemailPin)
            updateIsLoading(state.isLoading)
            updateTextFields(state.isVoicemailPin)
        }
    }

    private fun observeViewEffects() {
        viewModel.viewEffects().observe(viewLifecycleOwner) { event ->
            when (val effect = event as ChangePasswordViewEffect) {
                is ChangePasswordViewEffect.ShowFailureDialog -> {
                    // The previous dialog is dismissed first so that it is not left showing behind
                    // its replacement.
                    materialDialog?.dismiss()
                    materialDialog =
                        ProfileDialogs.createPasswordChangedFailedDialog(requireContext(),
                            effect.forVoicemailPin)
                    materialDialog?.show()
                }

                is ChangePasswordViewEffect.ShowInvalidCurrentPasswordDialog -> {
                    binding.run {
                        // Clearing the fields fires their watchers, which disables Save again
                        // until new values are typed.
                        currPswEditText.setText("")
                        newPswEditText.setText("")
                        confirmPswEditText.setText("")
                    }
                    materialDialog?.dismiss()
                    materialDialog =
                        ProfileDialogs.createPasswordChangedFailedCurrentPasswordMismatchDialog(
                            requireContext(), effect.forVoicemailPin
                        )
                    materialDialog?.show()
                }

                is ChangePasswordViewEffect.ShowSuccessDialog -> {
                    materialDialog?.dismiss()
                    materialDialog = ProfileDialogs.createPasswordChangedDialog(
                        requireContext(), effect.forVoicemailPin
                    ) {
                        findNavController().navigateUp()
                    }
                    materialDialog?.show()
                }
            }
        }
    }

    private fun updateIsLoading(isLoading: Boolean) {
        binding.apply {
            // The refresh indicator is on while loading, and the fields are disabled so input
            // cannot change mid-request.
            refresh.isRefreshing = isLoading
            currPswEditText.isEnabled = !isLoading
            newPswEditText.isEnabled = !isLoading
            confirmPswEditText.isEnabled = !isLoading
        }

        // Loading always wins. With isLoading true, Save is disabled even when all three fields
        // are valid.
        saveMenuItem?.isEnabled = !isLoading && passwordChecker.isValid(
            currentPassword = binding.currPswEditText.text.toString(),
            newPassword = binding.newPswEditText.text.toString(),
            newPasswordConfirmed = binding.confirmPswEditText.text.toString()
        )
    }

    private fun updateTextFields(isVoicemailPin: Boolean) {
        binding.apply {
            // PIN mode hides the current-password field entirely.
            currentPasswordInputLayout.visibility = if (isVoicemailPin) View.GONE else View.VISIBLE
            newPasswordInputLayout.setHint(
                if (isVoicemailPin) R.string.NewVoicemailPIN else R.string.NewPassword
            )
            confirmPasswordInputLayout.setHint(
                if (isVoicemailPin) R.string.ConfirmNewVoicemailPIN else R.string.ConfirmPassword
            )
            // Assigning filters replaces each field's whole filter array. It is rebuilt on every
            // state so that switching mode drops or adds the length cap.
            val filters: Array<InputFilter>
            if (isVoicemailPin) {
                filters = arrayOf(passwordInputFilter)
            } else {
                // Passwords are additionally limited in length on the client side
                val maxLengthFilter = InputFilter.LengthFilter(PasswordConstants.MAX_PSW_LENGTH)
                // With a maximum length of N, typing or pasting more than N characters keeps only
                // the first N.
                filters = arrayOf(passwordInputFilter, maxLengthFilter)
            }
            currPswEditText.filters = filters
            newPswEditText.filters = filters
            confirmPswEditText.filters = filters
        }
    }

    private fun updateKeyboardInputType(allowOnlyDigits: Boolean) {
        binding.apply {
            // Only the new and confirm fields change keyboard; the current-password field keeps
            // its layout-defined input type.
            val regularTextSetup = allowOnlyDigits.not()
            if (regularTextSetup) {
                newPswEditText.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                confirmPswEditText.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            } else {
                newPswEditText.inputType =
                    InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
                confirmPswEditText.inputType =
                    InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            }
            // Setting a password input type can switch a TextView to a monospace typeface, so the
            // default typeface is restored after every change.
            newPswEditText.typeface = Typeface.DEFAULT
            confirmPswEditText.typeface = Typeface.DEFAULT
        }
    }

    private fun onSaveClicked() {
        // The confirmation is not sent; it is only compared on the device through the watchers and
        // the checker.
        val action = ChangePasswordUserAction.DoneClicked(
            oldPassword = binding.currPswEditText.text.toString(),
            newPassword = binding.newPswEditText.text.toString()
        )
        viewModel.handle(action)
    }

    /**
     * Clears the confirm error when the confirmation is empty or equal to the password. For
     * example, new "abc1" with confirm "abc" shows the mismatch, while confirm "" shows no error.
     */
    fun newPasswordChanged(password: String) {
        binding.apply {
            val confirmPassword = confirmPswEditText.text.toString()
            val error = if (confirmPassword.isNotEmpty()) {
                when (password) {
                    confirmPassword -> null
                    else -> getString(R.string.PasswordsDoNotMatch)
                }
            } else {
                null
            }
            confirmPasswordInputLayout.run {
                this.error = error
                // Forces a redraw of the layout after its error text changes.
                invalidate()
            }
        }
    }

    /**
     * Maps each checker error to a localized message, formatting the length errors with their
     * limit. As a `when` expression, it must cover every error type, so a new one needs a branch
     * here.
     */
    private fun PasswordValidationError.getString(context: Context) = when (this) {
        is PasswordValidationError.ShortLength -> context.getString(
            R.string.PasswordShortError, allowedMinLength
        )
        is PasswordValidationError.LargeLength -> context.getString(
            R.string.PasswordLargeError, allowedMaxLength
        )
        PasswordValidationError.NoLetter -> context.getString(R.string.PasswordNoLetterError)
        PasswordValidationError.NoDigitOrCharacter -> context.getString(R.string.PasswordNoNumberError)
        PasswordValidationError.NoLowercaseLetter -> context.getString(R.string.PasswordNoLowercaseLetterError)
        PasswordValidationError.NoUppercaseLetter -> context.getString(R.string.PasswordNoUppercaseLetterError)
        PasswordValidationError.NoDigit -> context.getString(R.string.PasswordNoDigitError)
        PasswordValidationError.NoSpecialCharacter -> context.getString(R.string.PasswordNoSpecialCharacterError)
    }
}
