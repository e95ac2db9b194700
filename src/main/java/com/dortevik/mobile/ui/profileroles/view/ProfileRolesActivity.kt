/*
 * Screen that lists the user's IAM roles and lets them pick one, driven by ProfileRolesViewModel.
 * onCreate reads the login-flow flag and the role list from the intent, hands them to the view
 * model, then observes its view states and one-off view effects. Each state redraws the toolbar
 * options, the list, and the refresh and progress indicators. Each effect shows a dialog or toast,
 * or opens LoginLegalActivity. The view model decides whether back and logout are allowed.
 */
package com.dortevik.mobile.ui.profileroles.view

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.dortevik.android.asl.login.iam.interactors.models.IamRoles
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.ActivityProfileRolesBinding
import com.dortevik.mobile.ui.BaseActivity
import com.dortevik.mobile.ui.DialogsHelper
import com.dortevik.mobile.ui.login.LoginLegalActivity
import com.dortevik.mobile.ui.profileroles.viewmodel.ProfileRolesViewModel
import com.dortevik.mobile.ui.profileroles.viewmodel.RolesViewEffect
import com.dortevik.mobile.ui.profileroles.viewmodel.RolesViewState

class ProfileRolesActivity : BaseActivity() {

    private lateinit var binding: ActivityProfileRolesBinding
    /**
     * Lazy so the view model is first touched when the list is set up. Both info and open taps
     * pass the role id to the same roleSelected call, and the view model decides what follows.
     */
    private val rolesAdapter by lazy {
        RolesAdapter(
                { viewModel.roleSelected(it) },
                { viewModel.roleSelected(it) })
    }
    internal val viewModel: ProfileRolesViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityProfileRolesBinding.inflate(layoutInflater).also { setContentView(it.root) }
        setupToolbar()
        setListeners()
        initRolesRecyclerView()
        // Defaults to false when the extra is absent. A missing EXTRA_ROLES leaves roles null, and
        // null is passed on to init unchanged.
        val loginFlow = intent.getBooleanExtra(EXTRA_LOGIN_FLOW, false)
        val roles = intent.getParcelableExtra<IamRoles?>(EXTRA_ROLES)?.roleList
        viewModel.init(loginFlow, roles)
        observeViewStates()
        observeViewEffects()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_iam_logout, menu)
        menu?.findItem(R.id.menu_logout)?.apply {
            // Sets the initial visibility when the menu is created. render sets it again on every
            // new state.
            isVisible = viewModel.isLogoutAvailable()
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.menu_logout -> viewModel.logout()
        }
        // The super call still runs after the item is handled here, and its result is what gets
        // returned.
        return super.onOptionsItemSelected(item)
    }

    /**
     * When navigateBack returns false, the press is swallowed and the screen stays open.
     */
    override fun onBackPressed() = if (viewModel.navigateBack()) super.onBackPressed() else {}

    private fun setupToolbar() = setSupportActionBar(binding.toolbar).also {
        supportActionBar?.setTitle(R.string.Services)
    }

    private fun setListeners() = binding.refresh.setOnRefreshListener { viewModel.refreshRoles() }

    private fun initRolesRecyclerView() = binding.rolesList.apply {
        layoutManager = LinearLayoutManager(this@ProfileRolesActivity)
        setHasFixedSize(true)
        adapter = rolesAdapter
    }

    private fun observeViewStates() = with(viewModel.viewStates()) {
        observe(this@ProfileRolesActivity) { render(it) }
    }

    private fun observeViewEffects() = with(viewModel.viewEffects()) {
        // Each emitted effect is cast to RolesViewEffect, so any other type would throw
        // ClassCastException here.
        observe(this@ProfileRolesActivity) { handle(it as RolesViewEffect) }
    }

    private fun render(viewState: RolesViewState) {
        with(viewState) {
            // Up navigation is shown and enabled together, only while the state allows going back.
            supportActionBar?.setDisplayHomeAsUpEnabled(backOptionAvailable)
            supportActionBar?.setHomeButtonEnabled(backOptionAvailable)
            binding.toolbar.menu?.findItem(R.id.menu_logout)?.isVisible = logoutOptionAvailable
            rolesAdapter.updateRoles(roles)
            // Pull-to-refresh can be disabled by the state. isRefreshing is still set from the
            // state, so a spinner can be stopped even then.
            binding.refresh.isEnabled = refreshOptionAvailable
            binding.refresh.isRefreshing = refreshing
            // GONE rather than INVISIBLE, so the progress bar takes no layout space when not
            // registering.
            binding.progressBar.visibility = if (registering) View.VISIBLE else View.GONE
        }
    }

    private fun handle(viewEffect: RolesViewEffect) {
        when (viewEffect) {
            RolesViewEffect.RoleInfoViewEffect ->
                DialogsHelper.showErrorDialog(this, getString(R.string.ProfileRoleInfoDialogOfficeApp), getString(R.string.ProfileRoleInfoDialogTitle))
            RolesViewEffect.ConnectionErrorViewEffect -> DialogsHelper.showConnectionErrorDialog(this)
            RolesViewEffect.ServerErrorViewEffect -> DialogsHelper.showErrorDialog(this, getString(R.string.CommonServerError), null)
            is RolesViewEffect.NavigateToNextScreen -> {
                val loginFlow = viewEffect.isLoginFlow
                val intent = Intent(this, LoginLegalActivity::class.java)
                intent.putExtra(EXTRA_LOGIN_FLOW, loginFlow)
                startActivity(intent)
                // In the login flow this screen finishes, so back from LoginLegalActivity does not
                // return here. Outside it, this screen stays on the back stack.
                if (loginFlow) finish()
            }
            RolesViewEffect.LogoutWhenActiveCallViewEffect ->
                Toast.makeText(this, R.string.EndTheCallBeforeChangeProfile, Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        /**
         * Read from the starting intent in onCreate and also put on the intent that opens
         * LoginLegalActivity.
         */
        const val EXTRA_LOGIN_FLOW = "login_flow"
        const val EXTRA_ROLES = "roles"
    }
}
