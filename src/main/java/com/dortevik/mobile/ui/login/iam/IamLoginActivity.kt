/*
 * Runs an email-based single sign-on login screen. Each edit to the email field goes to
 * IamLoginViewModel, and its loginOptionState turns the login button on or off. A click sends the
 * email, and a LoginSuccessful effect opens the returned URL in a Custom Tab. When that flow comes
 * back through onNewIntent, the code query parameter goes to the view model. Its later effects
 * either move on to the legal or roles screen and finish, or show an error dialog. Only
 * renderEffects sets or clears the progress dialog held in progressBar.
 */
package com.dortevik.mobile.ui.login.iam

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.webkit.CookieManager
import androidx.activity.viewModels
import androidx.browser.customtabs.CustomTabsIntent
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.ActivityIamLoginBinding
import com.dortevik.mobile.ui.BaseActivity
import com.dortevik.mobile.ui.DialogsHelper
import com.dortevik.mobile.ui.MaterialDialogFragment
import com.dortevik.mobile.ui.login.LoginLegalActivity
import com.dortevik.mobile.ui.profileroles.view.ProfileRolesActivity
import com.dortevik.mobile.utilities.SystemUtils

private const val LOG_TAG = "IamLoginActivity:"

class IamLoginActivity : BaseActivity() {

    private lateinit var binding: ActivityIamLoginBinding
    /**
     * Null means no dialog is held. hideProgressBar resets it, so the next showProgressBar builds
     * a fresh dialog.
     */
    private var progressBar: MaterialDialogFragment? = null

    private val viewModel by viewModels<IamLoginViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityIamLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initToolbar()
        setupLoginButton()
        setupEmailField()
        observeViewEffects()
        observeViewState()
        // Clears every WebView cookie at creation. The null callback means the removal is not
        // awaited.
        removeCookies()
    }

    // The identity provider redirects back here with the authorization code in the query.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // If the intent has no data, Kotlin's toString on null gives the text "null", which is
        // checked like any other URL.
        val url = intent.data.toString()
        if (viewModel.isIdpRedirectUrl(url)) {
            val uri = Uri.parse(url)
            // getQueryParameter returns null when the redirect has no code parameter, so
            // codeReceived can get null.
            viewModel.codeReceived(uri.getQueryParameter("code"))
        }
    }

    private fun removeCookies() {
        CookieManager.getInstance().removeAllCookies(null)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            hideKeyboard()
            // The event still falls through to super, and super's result is what gets returned.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun hideKeyboard() {
        val focus = currentFocus
        if (focus != null) {
            SystemUtils.hideKeyboard(focus.windowToken, applicationContext)
        }
    }

    private fun setupLoginButton() {
        binding.loginButton.setOnClickListener {
            hideKeyboard()
            // The spinner started here is stopped by the LoginSuccessful, NetworkError,
            // ServerError and EmailDisabled effects. ShowNextScreen and ShowRoles finish the
            // activity instead.
            binding.loginButton.setLoading(true)
            viewModel.loginClicked(binding.loginField.text.toString())
        }
    }

    private fun setupEmailField() {
        binding.loginField.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Every edit sends the whole current text. Whether the button is enabled comes
                // back only through loginOptionState.
                viewModel.emailChanged(s.toString())
            }

        })
    }

    private fun observeViewEffects() {
        // Observing with this ties delivery to the activity lifecycle, so effects reach
        // renderEffects only while the activity is active.
        viewModel.effects.observe(this) { effect ->
            renderEffects(effect)
        }
    }

    private fun observeViewState() {
        viewModel.loginOptionState.observe(this) { isEnabled ->
            binding.loginButton.isEnabled = isEnabled
        }
    }

    private fun initToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.SAMLSSO)
    }

    private fun renderEffects(effect: IamLoginViewModel.LoginEffect) {
        when (effect) {
            is IamLoginViewModel.LoginEffect.LoginSuccessful -> {
                binding.loginButton.setLoading(false)
                // Opens the URL in a Custom Tab, not in this activity. The result arrives later
                // through onNewIntent.
                initChromeCustomTab(effect.url)
            }
            IamLoginViewModel.LoginEffect.ShowNextScreen -> {
                val intent = Intent(this, LoginLegalActivity::class.java)
                // Both success branches pass login_flow as true and call finish, so going back
                // does not return to this screen.
                intent.putExtra("login_flow", true)
                startActivity(intent)
                finish()
            }
            is IamLoginViewModel.LoginEffect.ShowRoles -> {
                val intent = Intent(this, ProfileRolesActivity::class.java)
                intent.putExtra("roles", effect.roles)
                intent.putExtra("login_flow", true)
                startActivity(intent)
                finish()
            }
            is IamLoginViewModel.LoginEffect.NetworkError -> {
                binding.loginButton.setLoading(false)
                // Dismisses the dialog that a Loading effect opened before the error dialog is
                // shown.
                hideProgressBar()
                DialogsHelper.showConnectionErrorDialog(this)
            }
            is IamLoginViewModel.LoginEffect.ServerError -> {
                binding.loginButton.setLoading(false)
                hideProgressBar()
                DialogsHelper.showErrorDialog(this, getString(R.string.CommonServerError), null)
            }
            IamLoginViewModel.LoginEffect.Loading -> {
                // Each Loading effect calls show again, even when progressBar already holds a
                // dialog.
                showProgressBar()
            }
            is IamLoginViewModel.LoginEffect.EmailDisabled -> {
                binding.loginButton.setLoading(false)
                DialogsHelper.showErrorDialog(
                    this,
                    getString(R.string.EmailIsNotSamlSsoEnabled),
                    null
                )
            }
        }
    }

    private fun showProgressBar() {
        // The dialog is built only when none is held, so repeated Loading effects reuse one
        // instance.
        if (progressBar == null) {
            progressBar = MaterialDialogFragment.createProgressDialog(
                this,
                null,
                getString(R.string.Loading)
            )
        }
        progressBar?.show(supportFragmentManager)
    }

    private fun hideProgressBar() {
        progressBar?.dismiss()
        progressBar = null
    }

    private fun initChromeCustomTab(url: String) {
        val customTabsIntent = CustomTabsIntent.Builder().build()
        // Logs the full initial URL at debug level through ASLog.
        ASLog.d("$LOG_TAG Iam web view initial url - $url")
        customTabsIntent.launchUrl(this, Uri.parse(url))
    }
}
