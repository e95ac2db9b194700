package com.dortevik.host

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.PreferenceFragmentCompat
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dortevik.android.asl.appstate.AppStateManager
import com.dortevik.android.asl.appstate.featuretoggles.Feature
import com.dortevik.android.asl.appstate.featuretoggles.FeatureToggles
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.mobile.BuildConfig
import com.dortevik.android.asl.managers.interfaces.ILoginManager
import com.dortevik.android.asl.login.managers.AbsLoginManager
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.login.LoginLegalActivity
import com.dortevik.mobile.ui.onboarding.OnboardingPermissionsActivity
import com.dortevik.stubs.server.StubServer
import org.robolectric.Shadows.shadowOf

/** The user's steps through the login area, as the tests of its jobs take them. */
object LoginFlow {
    const val ACCOUNT = "Harbor Dental"
    const val EXTENSION = "101"
    const val PASSWORD = "Harbor#2026"

    /** The clickable button inside a ProgressMaterialButton. */
    fun button(activity: Activity, id: Int): View = activity.findViewById<View>(id).findViewById(R.id.button)

    /** The launcher screen once its login form shows. */
    fun start(phoneId: String = AppStart.PHONE_ID): Activity {
        val login = AppStart.launch(phoneId).get()
        AppStart.runUntil { login.findViewById<View>(R.id.login_button)?.isShown == true }
        return login
    }

    fun submit(login: Activity, password: String = PASSWORD, extension: String = EXTENSION, account: String = ACCOUNT) {
        login.findViewById<EditText>(R.id.login_field).setText(account)
        login.findViewById<EditText>(R.id.extension_field).setText(extension)
        login.findViewById<EditText>(R.id.password_field).setText(password)
        AppStart.runUntil(2_000) { button(login, R.id.login_button).isEnabled }
        button(login, R.id.login_button).performClick()
    }

    /** Waits for [from] to start its next screen, and starts it. */
    fun next(from: Activity, timeoutMillis: Long = 20_000): Activity {
        check(AppStart.runUntil(timeoutMillis) { shadowOf(from).peekNextStartedActivity() != null }) {
            "${from.javaClass.simpleName} started no screen"
        }
        return AppStart.next(from)!!.get().also { AppStart.runUntil(1_000) { false } }
    }

    /**
     * Accepts the legal screen and each terms page, when they show (terms that the account has
     * accepted before are not asked again); returns the screen that comes after.
     */
    fun acceptTerms(legal: Activity): Activity {
        if (legal !is LoginLegalActivity) return legal
        if (shadowOf(legal).peekNextStartedActivity() == null) button(legal, R.id.accept_button).performClick()
        val terms = next(legal)
        while (!terms.isFinishing) {
            button(terms, R.id.terms_accept_view).performClick()
            AppStart.runUntil(5_000) { terms.isFinishing }
        }
        shadowOf(legal).receiveResult(terms.intent, shadowOf(terms).resultCode, shadowOf(terms).resultIntent)
        return next(legal)
    }

    /** Skips each permission page of the onboarding, when it shows; returns Home. */
    fun skipPermissions(onboarding: Activity): Activity {
        if (onboarding !is OnboardingPermissionsActivity) return onboarding
        while (!AppStart.runUntil(500) { shadowOf(onboarding).peekNextStartedActivity() != null }) {
            shadowOf(onboarding).clickMenuItem(R.id.menu_permissions_skip)
        }
        return next(onboarding)
    }

    /** Logs in with the seeded user and goes through the terms and permissions to Home. */
    fun toHome(): Activity = skipPermissions(acceptTerms(next(start().also { submit(it) })))

    /**
     * Starts the app again from the launcher with the session still active (after closing its
     * screens); returns Home once the permissions page is skipped.
     */
    fun relaunch(): Activity = AppStart.launch().get().let { login ->
        val onboarding = next(login)
        // The page asks at once for the permission it shows: the user leaves the system's dialog.
        AppStart.runUntil(3_000) { shadowOf(onboarding).peekNextStartedActivity() != null }
        shadowOf(onboarding).peekNextStartedActivity()?.takeIf { it.component == null }?.let { shadowOf(onboarding).nextStartedActivity }
        skipPermissions(onboarding)
    }

    /** The More tab's Profile, which loads the user's details from the server as it shows. */
    fun openProfile(home: Activity): PreferenceFragmentCompat {
        val host = (home as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.more
        AppStart.runUntil(1_000) { false }
        host.navController.navigate(R.id.profile)
        AppStart.runUntil(2_000) { false }
        return host.childFragmentManager.primaryNavigationFragment as PreferenceFragmentCompat
    }

    /**
     * Closes the screens and logs out as the Profile's logout does, when a session is active. The
     * app's singletons outlive a test (one process runs them all), so a test that logs in logs out
     * after itself. The session ends at once, but the logout job goes on to release every manager
     * (the call manager's unbind among them), so this waits for the job, the app's own logouts
     * included, lest it land in the next test.
     */
    fun logOut() {
        AppStart.closeScreens()
        val loginManager = ServiceManager.getInstance().getManager("login") as ILoginManager
        if (loginManager.isUserSessionActive) loginManager.logout(ILoginManager.LogoutType.NORMAL)
        val logoutJob = AbsLoginManager::class.java.getDeclaredField("mJobLogoutId").apply { isAccessible = true }
        check(AppStart.runUntil(20_000) { logoutJob.get(loginManager) == null }) { "the logout job did not end" }
        StubServer.shared().dropConnections()
    }

    fun isLoggedIn(): Boolean = (ServiceManager.getInstance().getManager("login") as ILoginManager).isUserSessionActive

    /**
     * Runs [block] with [feature] on as well as the given build's toggles, and logs out after it;
     * the given toggles come back after. The login manager reads its toggle when it is made, so it
     * is made again each way, as after a logout.
     */
    fun <T> withFeature(feature: Feature, block: () -> T): T {
        val appState = ServiceManager.getInstance().getManagerV2("app_state") as AppStateManager
        val given = appState.featureToggles
        appState.featureToggles = FeatureToggles(BuildConfig.ENABLED_FEATURES.toList() + feature.key)
        ServiceManager.getInstance().release("login")
        try {
            return block()
        } finally {
            logOut()
            appState.featureToggles = given
            ServiceManager.getInstance().release("login")
        }
    }
}
