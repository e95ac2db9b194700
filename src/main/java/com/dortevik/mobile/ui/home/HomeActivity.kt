/*
 * Hosts the home screen: a bottom navigation bar bound to a NavController whose graph is built in
 * code, with its start destination taken from AppConfigStore or a default. HomeViewModel drives
 * the screen through LiveData. Destination events either finish the activity or navigate.
 * Dynamic-menu events replace the fourth tab. Nav-menu events set tab visibility and badges. The
 * activity reports the current tab back on every destination change. Intents become destinations
 * through IntentProcessor, and lifecycle callbacks are forwarded to the view model. Between
 * onStart and onStop, a job watches the app review state and can start the store review or an
 * in-app review dialog.
 */
package com.dortevik.mobile.ui.home

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.navigation.NavGraph
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import com.dortevik.android.asl.appstate.featuretoggles.Feature
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ICallManager
import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.android.asl.utils.GoogleApiHelper
import com.dortevik.mobile.AppConfigStore
import com.dortevik.mobile.R
import com.dortevik.mobile.VoicemailBoxesEventsObserver
import com.dortevik.mobile.databinding.ActivityHomeBinding
import com.dortevik.mobile.di.recent.DaggerRecentComponent
import com.dortevik.mobile.di.recent.RecentComponent
import com.dortevik.mobile.ui.BackPressedListener
import com.dortevik.mobile.ui.BaseActivity
import com.dortevik.mobile.ui.PermissionDialogs
import com.dortevik.mobile.ui.appreview.internal.InternalReviewFragment
import com.dortevik.mobile.ui.player.PlayerController
import com.dortevik.mobile.utilities.branch.BranchIOHelper
import com.google.android.play.core.review.ReviewManagerFactory
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class HomeActivity : BaseActivity() {

    /**
     * Fetched once when the activity is constructed; the cast throws if the registry returns null
     * or another type.
     */
    private val loggerManager: ILoggerManager = ServiceManager.getInstance().getManager("logger") as ILoggerManager
    /**
     * A getter rather than a stored field, so each read asks ServiceManager again and sees
     * whatever it holds at that moment.
     */
    private val callManager: ICallManager
        get() = ServiceManager.getInstance().getManager("call") as ICallManager

    /**
     * Keeps onStart from stacking a second Play services error dialog; it is cleared by the
     * dialog's callback and by onActivityResult.
     */
    private var isPlayServiceErrorDialogShown = false

    private lateinit var navController: NavController

    private val homeViewModel: HomeViewModel by viewModels()
    private val appReviewViewModel: AppReviewViewModel by viewModels()
    /**
     * Replaced on every onStart and cancelled in onStop, so at most one review-state collector
     * runs per started period.
     */
    private var collectingReviewStateJob: Job? = null

    private lateinit var binding: ActivityHomeBinding
    lateinit var recentComponent: RecentComponent
        private set

    companion object {
        /**
         * Matched in onActivityResult to recognise the return from the Play services error dialog.
         */
        private const val REQUEST_GOOGLE_PLAY_SERVICES = 1717
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        BranchIOHelper.resetFirstSession()
        // Other classes read this through the public getter. It is set before super.onCreate,
        // where the fragments of a recreated screen (the recents tab) read it.
        recentComponent = DaggerRecentComponent.factory().create(this)
        super.onCreate(savedInstanceState)
        binding = ActivityHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Debug builds only: the debug frame drawn around the main screens.
        if (loggerManager.isDebugBuild()) addRedFrameToMainUIScreens()

        setSupportActionBar(binding.appbar.toolbar)
        initNavigationMenu()

        // First attempt at the call permission dialog; the explanation event below retries it and
        // falls back to a text explanation when the dialog is not shown.
        PermissionDialogs.tryToShowCallPermissionDialog(this, permissionsChecker)

        homeViewModel.showCallPermissionExplanationEvent.observe(this) {
            if (!PermissionDialogs.tryToShowCallPermissionDialog(this, permissionsChecker)) {
                val permissionExplanationMessage = getString(R.string.PermissionsMakeCallExplain)
                showPermissionNeedExplanationDialog(permissionExplanationMessage)
            }
        }

        homeViewModel.showBluetoothPermissionExplanationEvent.observe(this) {
            PermissionDialogs.showBluetoothPermissionDialog(this)
        }

        // On a restored instance, or when the extra is true, the launch intent is not processed,
        // so the screen does not navigate to its target a second time.
        val launchedFromPrevActivity = intent
            .getBooleanExtra("EXTRA_FLAG_HISTORY_LAUNCHED_FROM_PREV_ACTIVITY", false)
        if (savedInstanceState == null && !launchedFromPrevActivity) {
            val intentProcessor = IntentProcessor()
            val navDestination = intentProcessor.process(applicationContext, intent, homeViewModel)
            navDestination?.let { homeViewModel.processNavDestination(it) }
        }

        observeAppReviewEvents()
        observeFragmentResultListener()

        PlayerController.subscribeToMiniPlayer(lifecycleScope, binding.slidingPanel)

        VoicemailBoxesEventsObserver.observe(applicationContext)

        // repeatOnLifecycle starts onCreateBlock each time the activity reaches STARTED and
        // cancels it at STOPPED, so badge collection does not run in the background.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                onCreateBlock()
            }
        }
    }

    private fun initNavigationMenu() {
        val navHostFragment = supportFragmentManager
                .findFragmentById(R.id.nav_host_fragment) as NavHostFragment

        navController = navHostFragment.navController
        val flag = Feature.HOME_PAGE.isEnabled

        // The graph is inflated and given its start destination before it is assigned. Assigning
        // navController.graph is what navigates to the start, so the order matters.
        val navGraph = navController.navInflater.inflate(R.navigation.nav_home)
        navGraph.setStartDestination(getStartDestination().id)
        navController.graph = navGraph

        // The menu is picked by the HOME_PAGE feature flag and must exist before
        // setupWithNavController binds the items to destinations.
        binding.bottomNavigation.inflateMenu(if (flag) R.menu.menu_main_bottom_home else R.menu.menu_main_bottom)
        setupWithNavController()
        // Without this listener, tapping the selected tab again would do nothing; here it can
        // return to that tab's root.
        binding.bottomNavigation.setOnItemReselectedListener { item ->
            navigateToTopLevelDest(item)
        }

        navController.addOnDestinationChangedListener { _, destination, bundle ->
            ASLog.d("NAVIGATION: ${destination.displayName},$bundle")
            val currentDynamicItemType = homeViewModel.getCurrentDynamicItemType()
            // Maps the destination id and the current dynamic item type to a tab. The result is
            // null when the destination is not a tab; wasFound then stays false, and the loop
            // checks no item.
            val currentNavBottomMenuId = screenTypeById(destination.id, currentDynamicItemType)
            var wasFound = false

            currentNavBottomMenuId?.let {
                wasFound = it.id == binding.bottomNavigation.selectedItemId
            }

            if (!wasFound) {
                val menu = binding.bottomNavigation.menu
                val size = menu.size()
                for (i in 0 until size) {
                    val item = menu.getItem(i)
                    currentNavBottomMenuId?.let {
                        if (it.id == item.itemId) {
                            item.isChecked = true
                        }
                    }
                }
            }

            // Saved even when null, so a non-tab destination is recorded as such.
            homeViewModel.saveStartScreenType(currentNavBottomMenuId)
        }

        homeViewModel.dynamicMenuLiveData.observe(this) { dynamicMenu ->
            val menu = binding.bottomNavigation.menu
            // The dynamic slot is taken to be the fourth item, and indexing fails when the menu
            // has fewer. If newMenuItem returns null, the slot stays removed.
            val oldDynamicItem = menu[3]
            menu.removeItem(oldDynamicItem.itemId)
            newMenuItem(dynamicMenu.navScreenType)?.let { newItem ->
                menu.add(oldDynamicItem.groupId, newItem.id, 4, newItem.title).let { menuItem ->
                    menuItem.icon = ContextCompat.getDrawable(baseContext, newItem.icon)
                }
            }
            // The menu and the top-level set both depend on the dynamic item, so the bindings are
            // rebuilt after each swap.
            setupWithNavController()
        }

        homeViewModel.destinationLiveData.observe(this) {
            if (it.navScreenType == NavScreenType.FINISH) {
                finish()
            } else {
                // Screen types with id -2 are resolved to a navigation action
                if (it.navScreenType.id == IS_NEED_TO_USE_ACTION) {
                    action(it)?.let { actionId -> navController.navigate(actionId) }
                } else {
                    // The matching tab is only highlighted when it differs from the selected one.
                    // The route below is built and followed whether or not a tab matched.
                    bottomMenuIdByDest(it.navScreenType.id, homeViewModel.getCurrentDynamicItemType())
                        ?.let { menuId ->
                            if (menuId != binding.bottomNavigation.selectedItemId) {

                                val menu = binding.bottomNavigation.menu
                                for (position in 0 until menu.size()) {
                                    val menuItem = menu.getItem(position)
                                    if (menuId == menuItem.itemId) {
                                        menuItem.isChecked = true
                                    }
                                }
                            }
                        }
                    val navRoute = NavRoute.createRouteForDestination(
                        it,
                        homeViewModel.getCurrentDynamicItemType(),
                        navController
                    )
                    navRoute.navigateToRoute(navController)
                }
            }
        }

        homeViewModel.navMenuLiveData.observe(this) {
            // findItem may be null for an id that is not in the menu, yet a badge is still
            // requested for that id. Each null field in the event leaves that property unchanged.
            val findItem = binding.bottomNavigation.menu.findItem(it.navScreenType.id)
            it.isVisible?.let { findItem?.isVisible = it }
            binding.bottomNavigation.getOrCreateBadge(it.navScreenType.id).let { badge ->
                it.badgeNumber?.let { badge.number = it }
                it.isVisibleBadge?.let { badge.isVisible = it }
            }
        }
    }

    private fun setupWithNavController() {
        NavigationUI.setupWithNavController(binding.bottomNavigation, navController)
        // Destinations in this set get no Up arrow; the set follows the dynamic item type, which
        // is why this runs again after each menu change.
        val topLevelDestinations = topLevelDestinations(homeViewModel.getCurrentDynamicItemType())
        // The fallback returns false, so navigating Up with nothing left in the stack does nothing
        // more.
        val navigationUpFunction = { false }
        val appBarConfiguration = AppBarConfiguration.Builder(topLevelDestinations)
                .setOpenableLayout(null)
                .setFallbackOnNavigateUpListener { navigationUpFunction() }
                .build()
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration)
    }

    private fun navigateToTopLevelDest(item: MenuItem) {
        val topLevelDestinations = topLevelDestinations(homeViewModel.getCurrentDynamicItemType())
        // Acts only when the current destination is not top-level. If the item id names a nested
        // graph, it pops back to that graph's start and keeps it. Otherwise it navigates
        // single-top without restoring saved state.
        if (!topLevelDestinations.contains(navController.currentDestination?.id)) {
            // Since this is a "top level destination" let's just pop back to its start, if it was on the back stack
            (navController.graph.findNode(item.itemId) as? NavGraph)?.let { node ->
                navController.popBackStack(node.startDestinationId, false)
            } ?: run {
                val navigateToItem = fun() {
                    val builder = NavOptions.Builder()
                        .setLaunchSingleTop(true)
                        .setRestoreState(false)
                        .build()
                    try {
                        navController.navigate(item.itemId, null, builder)
                    } catch (e: IllegalArgumentException) {
                        ASLog.d("NAVIGATION: navigateToTopLevelDest -  ${e.localizedMessage}")
                    }
                }
                navigateToItem()
            }
        }
    }

    private fun addRedFrameToMainUIScreens() {
        with(binding) {
            // The main content turns red and the nav host is inset by the debug margin on every
            // side with a white background, so a red frame shows around each screen.
            mainContent.setBackgroundColor(getColor(android.R.color.holo_red_light))
            val marginInPixels =
                resources.getDimensionPixelSize(R.dimen.debug_shared_lib_frame_size)
            val layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            layoutParams.setMargins(
                    marginInPixels,
                    marginInPixels,
                    marginInPixels,
                    marginInPixels
            )
            val navHostFragment = binding.navHostFragment
            navHostFragment.setBackgroundColor(getColor(R.color.white))
            navHostFragment.layoutParams = layoutParams
        }
    }

    override fun onStart() {
        super.onStart()

        callManager.checkTelecomAvailability()

        // A false result means the token registration could not be updated. Then, unless a dialog
        // is already showing, the user-recoverable Play services error dialog is offered, and its
        // return value records whether one is up.
        if (!homeViewModel.tryToUpdateTokenRegistration()) {
            if (!isPlayServiceErrorDialogShown) {
                isPlayServiceErrorDialogShown = GoogleApiHelper.showErrorDialogIfUserRecoverable(this, REQUEST_GOOGLE_PLAY_SERVICES) {
                    isPlayServiceErrorDialogShown = false
                }
            }
        }

        // Paired with the cancel in onStop; a new collector starts on each start.
        collectAppReviewState()
        homeViewModel.onStartScreen()
    }

    override fun onStop() {
        // The view model is told and the review collector cancelled before super.onStop.
        homeViewModel.onStopScreen()
        collectingReviewStateJob?.cancel()
        super.onStop()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_GOOGLE_PLAY_SERVICES) {
            isPlayServiceErrorDialogShown = false
            homeViewModel.onGooglePlayServicesErrorResult()
        }
    }

    override fun onNewIntent(rawIntent: Intent) {
        super.onNewIntent(rawIntent)

        val intentProcessor = IntentProcessor()
        // Follows the same path as onCreate, but without the saved-state and extra check, so every
        // new intent may navigate.
        val navDestination = intentProcessor.process(applicationContext, intent, homeViewModel)

        navDestination?.let { homeViewModel.processNavDestination(it) }
    }

    private fun observeAppReviewEvents() {
        appReviewViewModel.startPlayMarketReview.observe(this) {
            // Launched in lifecycleScope, so a running review is cancelled only when the activity
            // is destroyed, not when it stops.
            lifecycleScope.launch {
                runPlayMarketReview()
            }
        }
        appReviewViewModel.startInternalReview.observe(this) {
            val dialog = InternalReviewFragment.newInstance()
            dialog.show(supportFragmentManager, "review_internal_fragment_tag")
        }
    }

    private fun collectAppReviewState() {
        // launchWhenResumed suspends collection while the activity is paused. Each true value
        // starts a review.
        collectingReviewStateJob = lifecycleScope.launchWhenResumed {
            appReviewViewModel.appReviewState.collect { isReviewReady ->
                if (isReviewReady) {
                    appReviewViewModel.startReview()
                }
            }
        }
    }

    private fun observeFragmentResultListener() {
        // The request key and the contact_extra key must match the ones the selecting fragment
        // uses; a result without a contact is ignored.
        supportFragmentManager.setFragmentResultListener("nav_on_contact_selected", this) { _, bundle ->
            bundle.getParcelable<Contact>("contact_extra")?.let {
                homeViewModel.onContactSelected(it)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        homeViewModel.onResumeScreen()
    }

    private fun isBackButtonPresent(): Boolean {
        val supportActionBar = supportActionBar
        // Kotlin infix `and` binds tighter than `!=`, so this tests the masked bit. For example,
        // options of DISPLAY_HOME_AS_UP or DISPLAY_SHOW_TITLE give a nonzero mask and true.
        return supportActionBar != null && supportActionBar.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            // The toolbar's Up arrow goes through the same back handling. super is still called,
            // and its result is returned.
            android.R.id.home -> onBackPressed()
        }

        return super.onOptionsItemSelected(menuItem)
    }

    override fun onBackPressed() {
        // Order: the visible fragment first, then Up navigation when the arrow is shown, and only
        // then the default back behaviour followed by stopping GA logging.
        if (!isBackPressHandledByFragment()) {
            if (isBackButtonPresent()) {
                navController.navigateUp()
            } else {
                super.onBackPressed()
                loggerManager.stopGALogging()
            }
        }
    }

    private fun isBackPressHandledByFragment(): Boolean {
        val navHostFragment = supportFragmentManager
                .findFragmentById(R.id.nav_host_fragment)
        // Only the first child fragment of the nav host is asked. The result is false when the
        // host is missing, has no children, or the fragment declines.
        navHostFragment?.childFragmentManager?.fragments?.let {
            if (it.isNotEmpty()) {
                val fragment = it[0]
                if (fragment is BackPressedListener) {
                    val isHandled = fragment.onBackPressed()
                    if (isHandled) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Work that runs while the screen is started: the tab badges follow the unread counters.
     */
    private suspend fun onCreateBlock() {
        homeViewModel.collectBadges()
    }

    private fun getStartDestination(): NavScreenType =
        AppConfigStore.getStartDestination() ?: startDestination

    private fun newMenuItem(navScreenType: NavScreenType): NewMenuItem? = navScreenType.newMenuItem()

    private fun action(destination: NavDestination): NavDirections? = destination.action()

    /**
     * Runs the store's in-app review. When the store can't run it, the in-app review is offered
     * instead.
     */
    private suspend fun runPlayMarketReview() {
        // Two awaits: the first gets the review info, the second runs the flow with it. Any
        // exception from either step reports false.
        val reviewManager = ReviewManagerFactory.create(this)
        val isDone = try {
            reviewManager.launchReviewFlow(this, reviewManager.requestReviewFlow().await()).await()
            true
        } catch (e: Exception) {
            ASLog.e("HomeActivity: the store review did not run", e)
            false
        }
        appReviewViewModel.onPlayMarketReviewResult(isDone)
    }

    fun showBottomMenu(isShow: Boolean) {
        // GONE rather than INVISIBLE, so the layout reclaims the bar's space.
        binding.bottomNavigation.visibility = if (isShow) View.VISIBLE else View.GONE
    }
}
