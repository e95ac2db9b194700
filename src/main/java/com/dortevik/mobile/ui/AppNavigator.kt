package com.dortevik.mobile.ui

import android.app.Activity
import android.content.Intent
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.mobile.ui.home.HomeActivity
import com.dortevik.mobile.ui.onboarding.OnboardingPermissionsActivity
import com.dortevik.mobile.ui.onboarding.getRequiredPermissions

/**
 * Where the login flow goes once the account is logged in and set up. Each step finishes the
 * calling activity, so Back does not return into the login flow.
 */
object AppNavigator {

    /**
     * Opens the permissions onboarding while it has not been shown yet, then Home. On an app
     * relaunch with a logged-in account, the onboarding is opened again only for special
     * permissions (notifications) the user has not granted.
     *
     * @param isAppRelaunch true when the app starts with an account that was already logged in
     */
    @JvmStatic
    @JvmOverloads
    fun launchNextLoginScreen(activity: Activity, isAppRelaunch: Boolean = false) {
        val intent = when {
            isOnboardingPermissionsNeeded() ->
                OnboardingPermissionsActivity.createIntent(activity, false)
            isAppRelaunch && hasDeniedSpecialPermissions(activity) ->
                OnboardingPermissionsActivity.createIntent(activity, true)
            else -> createHomeIntent(activity)
        }
        activity.startActivity(intent)
        activity.finish()
    }

    @JvmStatic
    fun goToHomeScreen(activity: Activity) {
        activity.startActivity(createHomeIntent(activity))
        activity.finish()
    }

    private fun createHomeIntent(activity: Activity) =
        Intent(activity, HomeActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)

    private fun isOnboardingPermissionsNeeded(): Boolean {
        val configurationManager =
            ServiceManager.getInstance().getManager("configuration") as IConfigurationManager
        return configurationManager.configuration.isNeedShowOnboardingPermissions
    }

    /**
     * The onboarding list in this mode holds only the special permissions not yet granted.
     */
    private fun hasDeniedSpecialPermissions(activity: Activity): Boolean =
        getRequiredPermissions(activity, onlySpecialDeniedPermissions = true).isNotEmpty()
}
