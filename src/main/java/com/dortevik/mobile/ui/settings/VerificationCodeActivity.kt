/*
 * Asks the account-preferences manager to text a code to the number. The answer arrives through
 * the inner Subscriber and is kept in memory, and Continue compares it with what the user typed.
 * The expected code is saved across recreation, so a rotation does not request a new one. While a
 * request is pending, both buttons are disabled and a spinner shows. Skip in the menu ends the
 * screen with RESULT_SKIP.
 */
package com.dortevik.mobile.ui.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import com.dortevik.android.asl.events.VerificationCodeSentEvent
import com.dortevik.android.asl.managers.AbsAccountPreferencesManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.models.accountprefs.VerificationType
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.BaseActivity
import com.dortevik.mobile.ui.DialogsHelper
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Confirms that the cellular number given in "extra_cell_number" belongs to the user: the server
 * texts a code to it and the user types it in. Returns RESULT_OK with the number once the code
 * matches, or [RESULT_SKIP] when the user skips the cellular setup.
 */
class VerificationCodeActivity : BaseActivity() {

    /**
     * Empty when the intent lacks the extra; the request is still sent with that empty value.
     */
    private lateinit var cellularNumber: String
    /**
     * Null until a successful answer brings a code; while it is null, every typed code is refused.
     */
    private var expectedCode: String? = null

    private lateinit var codeLayout: TextInputLayout
    private lateinit var codeInput: TextInputEditText
    private lateinit var continueButton: MaterialButton
    private lateinit var resendButton: MaterialButton
    private lateinit var progressBar: ProgressBar

    /**
     * Passed to registerSubscriber in onCreate and to unregisterSubscriber in onDestroy, so it
     * gets events only while the activity exists.
     */
    private val subscriber = Subscriber()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cellularNumber = intent.getStringExtra(EXTRA_CELL_NUMBER).orEmpty()
        // The code is read back before the check below, so a recreated screen that already has a
        // code does not ask for another.
        expectedCode = savedInstanceState?.getString(KEY_EXPECTED_CODE)
        setContentView(createContentView())
        supportActionBar?.setTitle(R.string.VerifyYourIdentity)
        // Registered before requestCode, so the subscriber is in place when the answer is posted.
        registerSubscriber(subscriber)
        if (expectedCode == null) {
            requestCode()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_EXPECTED_CODE, expectedCode)
    }

    override fun onDestroy() {
        unregisterSubscriber(subscriber)
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_cellular_phone_input, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_skip) {
            // RESULT_SKIP is 2, distinct from RESULT_OK (-1) and RESULT_CANCELED (0), so the
            // caller can tell a skip from a back press.
            setResult(RESULT_SKIP)
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun createContentView(): ViewGroup {
        val padding = (resources.displayMetrics.density * PADDING_DP).toInt()
        val message = TextView(this).apply {
            text = getString(R.string.CellularVerificationCodeSent, cellularNumber)
            setPadding(0, 0, 0, padding)
        }
        codeLayout = TextInputLayout(this)
        codeInput = TextInputEditText(codeLayout.context).apply {
            inputType = InputType.TYPE_CLASS_NUMBER
        }
        codeLayout.addView(codeInput)
        continueButton = MaterialButton(this).apply {
            setText(R.string.Continue)
            setOnClickListener { checkCode() }
        }
        resendButton = MaterialButton(this, null, com.google.android.material.R.attr.borderlessButtonStyle).apply {
            setText(R.string.ResendCode)
            setOnClickListener { requestCode() }
        }
        progressBar = ProgressBar(this).apply { isVisible = false }
        return LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(message)
            addView(codeLayout)
            addView(continueButton)
            addView(resendButton)
            addView(progressBar)
        }
    }

    /**
     * Also called by Resend. The old error is cleared, and the buttons stay disabled until the
     * Subscriber's handler ends the progress. A previous code stays expected until a new one
     * arrives.
     */
    private fun requestCode() {
        showProgress(true)
        codeLayout.error = null
        val accountPreferencesManager =
            ServiceManager.getInstance().getManager("account_prefs") as AbsAccountPreferencesManager
        // Nothing is returned here; the result is handled in onVerificationCodeSentEvent.
        accountPreferencesManager.getCellularVerificationCode(cellularNumber, VerificationType.SMS)
    }

    private fun checkCode() {
        // Surrounding spaces are dropped and null text becomes empty; for example, " 1234 "
        // matches "1234".
        val typedCode = codeInput.text?.toString()?.trim().orEmpty()
        // Before any code has arrived nothing matches, so Continue only shows the error.
        if (expectedCode != null && typedCode == expectedCode) {
            // The verified number goes back under the same extra key that brought it in.
            setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_CELL_NUMBER, cellularNumber))
            finish()
        } else {
            codeLayout.error = getString(R.string.CodeInvalid)
        }
    }

    /**
     * One switch drives the spinner and both buttons, so the buttons are never enabled while the
     * spinner shows.
     */
    private fun showProgress(isShown: Boolean) {
        progressBar.isVisible = isShown
        continueButton.isEnabled = !isShown
        resendButton.isEnabled = !isShown
    }

    // Public, as EventBus calls the subscriber method by reflection.
    inner class Subscriber {
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onVerificationCodeSentEvent(event: VerificationCodeSentEvent) {
            // Progress ends on every outcome, so the buttons work again after an error and the
            // user can resend.
            showProgress(false)
            val code = event.verificationCode
            // A success without a code does not count as a success: it falls to the IO check and
            // then, unless that holds, to the general error dialog.
            if (event.status.isSuccess && !code.isNullOrEmpty()) {
                // Replaces any earlier code, so only the latest code received matches.
                expectedCode = code
            } else if (event.status.isIoError) {
                DialogsHelper.showConnectionErrorDialog(this@VerificationCodeActivity)
            } else {
                DialogsHelper.showErrorDialog(this@VerificationCodeActivity, getString(R.string.CommonServerError), null)
            }
        }
    }

    companion object {
        private const val EXTRA_CELL_NUMBER = "extra_cell_number"
        private const val KEY_EXPECTED_CODE = "expected_code"
        private const val PADDING_DP = 16

        /**
         * Result code for "skip the cellular setup", as OnboardingActivity expects it.
         */
        const val RESULT_SKIP = 2
    }
}
