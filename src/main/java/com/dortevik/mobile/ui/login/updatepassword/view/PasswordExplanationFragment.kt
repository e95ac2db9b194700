package com.dortevik.mobile.ui.login.updatepassword.view

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.login.updatepassword.viewmodel.CheckState
import com.dortevik.mobile.ui.login.updatepassword.viewmodel.PasswordUpdateViewModel
import com.dortevik.mobile.ui.login.updatepassword.viewmodel.PasswordUpdateViewModel.PasswordChangeEffect
import com.dortevik.mobile.ui.login.updatepassword.viewmodel.PasswordUpdateViewState
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * Shown when the server requires a new password before login. It explains why, checks the new
 * password against the rules as it is typed and sends it. After a successful update the user logs
 * in again with the new password.
 */
class PasswordExplanationFragment : BottomSheetDialogFragment() {

    private val viewModel: PasswordUpdateViewModel by viewModels()

    private lateinit var newPasswordInput: TextInputEditText
    private lateinit var confirmPasswordLayout: TextInputLayout
    private lateinit var confirmPasswordInput: TextInputEditText
    private lateinit var ruleViews: Map<Rule, TextView>
    private lateinit var updateButton: MaterialButton
    private lateinit var progressBar: ProgressBar

    private val accountId: String
        get() = requireArguments().getString(ARG_ACCOUNT_ID).orEmpty()

    private val userId: String
        get() = requireArguments().getString(ARG_USER_ID).orEmpty()

    private enum class Rule(val textRes: Int) {
        UPPER_CASE(R.string.PasswordNoUppercaseLetterError),
        LOWER_CASE(R.string.PasswordNoLowercaseLetterError),
        DIGIT(R.string.PasswordNoDigitError),
        SPECIAL_CHARACTER(R.string.PasswordNoSpecialCharacterError),
        LENGTH(R.string.PasswordShortError)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val padding = (resources.displayMetrics.density * PADDING_DP).toInt()

        val explanation = TextView(context).apply {
            setText(R.string.PasswordUpdateRequiredMessage)
            setPadding(0, 0, 0, padding)
        }
        val newPasswordLayout = TextInputLayout(context).apply {
            hint = getString(R.string.NewPassword)
            endIconMode = TextInputLayout.END_ICON_PASSWORD_TOGGLE
        }
        newPasswordInput = passwordField(newPasswordLayout)
        confirmPasswordLayout = TextInputLayout(context).apply {
            hint = getString(R.string.ConfirmPassword)
            endIconMode = TextInputLayout.END_ICON_PASSWORD_TOGGLE
        }
        confirmPasswordInput = passwordField(confirmPasswordLayout)
        ruleViews = Rule.values().associateWith { rule ->
            TextView(context).apply { setText(rule.textRes) }
        }
        updateButton = MaterialButton(context).apply {
            setText(R.string.ChangePassword)
            isEnabled = false
            setOnClickListener {
                viewModel.updatePasswordClicked(newPasswordInput.text.toString(), accountId, userId)
            }
        }
        progressBar = ProgressBar(context).apply { isVisible = false }

        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(explanation)
            addView(newPasswordLayout)
            addView(confirmPasswordLayout)
            ruleViews.values.forEach { addView(it) }
            addView(updateButton)
            addView(progressBar)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                viewModel.checkPassword(newPasswordInput.text.toString(), confirmPasswordInput.text.toString())
            }
        }
        newPasswordInput.addTextChangedListener(watcher)
        confirmPasswordInput.addTextChangedListener(watcher)

        viewModel.viewStates().observe(viewLifecycleOwner, ::render)
        viewModel.viewEffects().observe(viewLifecycleOwner) { effect ->
            when (effect) {
                PasswordChangeEffect.PasswordUpdatedSuccessfullyEffect -> {
                    Toast.makeText(requireContext(), R.string.PasswordChangedMessage, Toast.LENGTH_LONG).show()
                    dismissAllowingStateLoss()
                }
                PasswordChangeEffect.PasswordUpdateUnauthorisedErrorEffect -> {
                    // The permission to change the password has expired; the user logs in again.
                    Toast.makeText(requireContext(), R.string.Unathorized, Toast.LENGTH_LONG).show()
                    dismissAllowingStateLoss()
                }
                else ->
                    Toast.makeText(requireContext(), R.string.CommonServerError, Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun passwordField(layout: TextInputLayout): TextInputEditText =
        TextInputEditText(layout.context).apply {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }.also { layout.addView(it) }

    private fun render(state: PasswordUpdateViewState) {
        renderRule(Rule.UPPER_CASE, state.upperCaseCheck)
        renderRule(Rule.LOWER_CASE, state.lowerCaseCheck)
        renderRule(Rule.DIGIT, state.digitCheck)
        renderRule(Rule.SPECIAL_CHARACTER, state.specialCharacterCheck)
        renderRule(Rule.LENGTH, state.lengthCheck)
        confirmPasswordLayout.error =
            if (state.arePasswordsMatch == false) getString(R.string.PasswordsDoNotMatch) else null
        updateButton.isEnabled = state.isStrongPassword && !state.isLoaderVisible
        progressBar.isVisible = state.isLoaderVisible
        isCancelable = !state.isLoaderVisible
    }

    private fun renderRule(rule: Rule, checkState: CheckState) {
        val color = when (checkState) {
            CheckState.CORRECT -> android.R.color.holo_green_dark
            CheckState.ERROR -> android.R.color.holo_red_dark
            CheckState.NEUTRAL -> android.R.color.darker_gray
        }
        ruleViews[rule]?.setTextColor(ContextCompat.getColor(requireContext(), color))
    }

    companion object {
        private const val ARG_ACCOUNT_ID = "account_id"
        private const val ARG_USER_ID = "user_id"
        private const val PADDING_DP = 16

        @JvmStatic
        fun newInstance(accountId: String?, userId: String?): PasswordExplanationFragment =
            PasswordExplanationFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_ACCOUNT_ID, accountId)
                    putString(ARG_USER_ID, userId)
                }
            }
    }
}
