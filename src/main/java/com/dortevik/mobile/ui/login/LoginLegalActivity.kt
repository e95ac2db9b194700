/*
 * Shows the legal text in a bottom sheet that stays expanded and cannot be dragged, then routes
 * the user through the terms screen. The accept button launches that screen with request code 10.
 * It also opens on first creation when the terms are already accepted. A result of OK leads either
 * to onboarding or to the next login screen. Cancelling the terms screen, the close menu item and
 * back all log out and finish.
 */
package com.dortevik.mobile.ui.login

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IAccountPreferencesManager
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.ActivityLoginLegalBinding
import com.dortevik.mobile.ui.AppNavigator
import com.dortevik.mobile.ui.BaseActivity
import com.dortevik.mobile.ui.TermsActivity
import com.dortevik.mobile.ui.login.viewmodel.LoginLegalViewModel

class LoginLegalActivity : BaseActivity() {

    private lateinit var binding: ActivityLoginLegalBinding;

    private val viewModel: LoginLegalViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginLegalBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing extra counts as false. The view model is set up before any other call to it in
        // onCreate.
        viewModel.init(intent.getBooleanExtra(EXTRA_LOGIN_FLOW, false))

        binding.termsToolbar.setOnMenuItemClickListener { item: MenuItem ->
            if (item.itemId == R.id.action_close) {
                viewModel.logout()
                finish()
            }
            // Every menu click is reported as handled, but only the close item acts.
            true
        }

        binding.acceptButton.setOnClickListener {
            startTermsActivity()
        }

        val bottomSheet: View = findViewById(R.id.layout)
        val behavior = BottomSheetBehavior.from(bottomSheet)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        // Without drag, the user cannot move the sheet out of the expanded state set above.
        behavior.isDraggable = false

        LegalLinkHelper.applyLegalLinkFor(binding.legalText, false, this)

        // If the terms were already accepted, the terms screen opens straight away on first
        // creation without waiting for the accept button.
        if (savedInstanceState == null && viewModel.isTermsAccepted()) {
            startTermsActivity()
        }
    }

    private fun startTermsActivity() {
        // The request code 10 must match the check in onActivityResult, or the result is passed to
        // the base class.
        startActivityForResult(
            Intent(this, TermsActivity::class.java),
            10
        )
    }

    override fun onBackPressed() {
        super.onBackPressed()
        viewModel.logout()
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_terms, menu)
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 10) {
            // A result code other than OK or CANCELED leaves this screen open with nothing done.
            if (resultCode == RESULT_OK) {
                val accountPreferencesManager = ServiceManager.getInstance()
                    .getManager(
                        "account_prefs"
                    ) as IAccountPreferencesManager

                // This branch finishes this activity without marking onboarding as passed.
                if (viewModel.isNeedToGoToCellularScreen()) {
                    startOnboardingActivity()
                } else {
                    accountPreferencesManager.setCurrentAccountOnboardingPassedAsync()
                    super.onActivityResult(requestCode, resultCode, data)
                    AppNavigator.launchNextLoginScreen(this)
                }
            } else if (resultCode == RESULT_CANCELED) {
                viewModel.logout()
                finish()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun startOnboardingActivity() {
        startActivity(Intent(this, OnboardingActivity::class.java))
        finish()
    }

    companion object {
        /**
         * Intent extra key read in onCreate.
         */
        const val EXTRA_LOGIN_FLOW: String = "login_flow"
    }
}
