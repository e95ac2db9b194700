/*
 * Walks the user through a list of permissions, one ViewPager page each, with the view model
 * deciding what happens next. The list comes from saved state or from getRequiredPermissions and
 * is handed to the view model with a start page. Each state the view model emits moves the pager
 * to its page and sets the single button to text, spinner or result icon. Checking runs the system
 * permission check and feeds the outcome back to the view model, and Completed leaves for the home
 * screen. Saving the list and position lets a recreated activity resume on the same page.
 */
package com.dortevik.mobile.ui.onboarding

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.viewModels
import com.google.android.material.tabs.TabLayoutMediator
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.ActivityOnboardingPermissionsBinding
import com.dortevik.mobile.ui.AppNavigator
import com.dortevik.mobile.ui.BaseActivity
import com.dortevik.mobile.ui.ProgressMaterialButton

class OnboardingPermissionsActivity : BaseActivity() {

    private val viewModel by viewModels<OnboardingPermissionsViewModel>()
    private lateinit var binding: ActivityOnboardingPermissionsBinding
    private lateinit var permissions: List<Permission>

    private lateinit var pagingAnimator: PagingAnimator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityOnboardingPermissionsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The extra is only written when true (see createIntent), so a missing extra means the
        // full permission list.
        val isOnlySpesialDeniedPermissions = intent.getBooleanExtra(EXTRA_ONLY_SPECIAL_DENIED, false)
        // A restored list takes precedence over recomputing it, and the start position falls back
        // to 0 when there is no saved state.
        val savedPermissions = savedInstanceState?.getParcelableArray(EXTRA_PERMISSIONS)?.toList() as List<Permission>?
        val startPosition = savedInstanceState?.getInt(EXTRA_SAVED_POSITION) ?: 0

        permissions = savedPermissions ?: getRequiredPermissions(this, isOnlySpesialDeniedPermissions)

        // Runs before setupViewPager, which builds its adapter from viewModel.permissions.
        viewModel.setup(permissions, startPosition)

        setupToolbar()
        setupViewPager()
        pagingAnimator = PagingAnimator(binding.viewPager)

        binding.permissionCheckButton.setOnClickListener {
            viewModel.onPermissionButtonClicked()
        }
        // Registered after binding and pagingAnimator are initialized, because every state handler
        // uses them.
        viewModel.state.observe(this) { state ->
            onStateChanged(state)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArray(EXTRA_PERMISSIONS, permissions.toTypedArray())
        // The position is taken from the view model rather than from the pager, whose page may
        // still be mid-animation.
        outState.putInt(EXTRA_SAVED_POSITION, viewModel.currentPosition)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_onboarding_permissions, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_permissions_skip -> {
                viewModel.onNextMenuSelected()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStop() {
        // Stops any running page animation before the activity is stopped.
        pagingAnimator.stopAnimation()
        super.onStop()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setTitle(R.string.BeforeWeStart)
    }

    private fun setupViewPager() {
        binding.viewPager.run {
            setPageTransformer(PermissionsPageTransformer())
            // Swiping is off, and the tabs below are disabled, so pages change only through view
            // model states.
            isUserInputEnabled = false

            adapter = PermissionsAdapter(viewModel.permissions, this@OnboardingPermissionsActivity)

            TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, _ ->
                tab.view.isEnabled = false
            }.attach()
        }
    }

    override fun showDndEnabledHeader(): Boolean = false

    /**
     * Any other state type is ignored.
     */
    private fun onStateChanged(state: OnboardingState) {
        if (state is OnboardingState.Explanation) {
            onExplanation(state.permission, state.page, state.animate)
        } else if (state is OnboardingState.Checking) {
            onChecking(state.permission, state.page)
        } else if (state is OnboardingState.Allowed) {
            onAllowed(state.page)
        } else if (state is OnboardingState.Denied) {
            onDenied(state.page)
        } else if (state is OnboardingState.Completed) {
            onCompleted()
        }
    }

    private fun onExplanation(permission: Permission, page: Int, animate: Boolean) {
        setCurrentPage(page, animate)
        setExplanation(binding.permissionCheckButton, R.string.Continue)
    }

    private fun onChecking(permission: Permission, page: Int) {
        setCurrentPage(page)

        setProgress(binding.permissionCheckButton)

        val permissions = permission.getPermissionArray()
        // The callback forwards the outcome of the request made with PERMISSION_REQUEST_ID. When
        // the returned status is already PERMISSION_GRANTED, the result is reported straight away.
        val isAllowed = permissionsChecker.checkSelfPermission(
            permissions, PERMISSION_REQUEST_ID
        ) { requestCode, _, isAllowed ->
            if (requestCode == PERMISSION_REQUEST_ID) {
                viewModel.onPermissionResult(isAllowed)
            }
        }
        if (isAllowed == PERMISSION_GRANTED) {
            viewModel.onPermissionResult(true)
        }
    }

    private fun onAllowed(page: Int) {
        setCurrentPage(page)
        setResult(binding.permissionCheckButton, true)
    }

    private fun onDenied(page: Int) {
        setCurrentPage(page)
        setResult(binding.permissionCheckButton, false)
    }

    private fun onCompleted() {
        AppNavigator.goToHomeScreen(this)
    }

    private fun setCurrentPage(page: Int, animate: Boolean = false) {
        // Posted to the pager's queue, so the change runs on a later pass of the main thread.
        // Nothing happens when the pager is already on that page. For example, current 2 and page
        // 3 with animate set calls animateScrollToPage(2, 3). Without animate, the jump is skipped
        // while a fake drag is in progress.
        binding.viewPager.post {
            val viewPager = binding.viewPager
            val current = viewPager.currentItem
            if (current != page) {
                if (animate) {
                    pagingAnimator.animateScrollToPage(current, page)
                } else if (viewPager.isFakeDragging.not()) {
                    viewPager.setCurrentItem(page)
                }
            }
        }
    }

    private fun setExplanation(button: ProgressMaterialButton, text: Int) {
        // Shows the given text with no icon and hides the spinner.
        button.setAppearance(text, null)
        button.setLoading(false)
    }

    private fun setProgress(button: ProgressMaterialButton) {
        // Clears text and icon while the check is in progress, leaving only the spinner.
        button.setAppearance(null, null)
        button.setLoading(true)
    }

    private fun setResult(button: ProgressMaterialButton, isAllowed: Boolean) {
        // Shows a check mark or a cross in place of text once the result is known.
        val icon = if (isAllowed) R.drawable.ic_check_mark else R.drawable.ic_cross_mark
        button.setAppearance(null, icon)
        button.setLoading(false)
    }

    companion object {
        /**
         * Request code that the checkSelfPermission callback matches against.
         */
        private const val PERMISSION_REQUEST_ID = 0

        private const val EXTRA_ONLY_SPECIAL_DENIED = "ONLY_SPECIAL_DENIED"
        private const val EXTRA_PERMISSIONS = "EXTRA_PERMISSIONS"
        private const val EXTRA_SAVED_POSITION = "SAVED_POSITION"

        /**
         * Builds the launch intent and only adds the flag when it is true.
         */
        fun createIntent(context: Context, isOnlySpesialDeniedPermissions: Boolean): Intent {
            return Intent(context, OnboardingPermissionsActivity::class.java).apply {
                if (isOnlySpesialDeniedPermissions) {
                    putExtra(EXTRA_ONLY_SPECIAL_DENIED, true)
                }
            }
        }
    }
}
