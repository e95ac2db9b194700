/*
 * Follows a login past the form to Home and back. LoginFlow.toHome reaches Home; the tests then
 * check Home's bottom tabs, a new launch with the account still stored, a logout from the Profile,
 * and an ended session that relogin cannot renew. Every test ends with LoginFlow.logOut.
 */
package com.dortevik.mobile.ui.login

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.dortevik.host.AppStart
import com.dortevik.host.LoginFlow
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.home.HomeActivity
import com.dortevik.stubs.server.ServerAccount
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** From the login form to Home and back: terms, permissions, Home's tabs, relogin, logout. */
@RunWith(RobolectricTestRunner::class)
class LoginFlowTest {
    /**
     * Titles of the bottom navigation's menu items in menu order, so a whole list can be compared
     * at once.
     */
    private fun tabs(home: Activity): List<String> {
        val menu = home.findViewById<BottomNavigationView>(R.id.bottom_navigation).menu
        return (0 until menu.size()).map { menu.getItem(it).title.toString() }
    }

    @After
    fun logOut() = LoginFlow.logOut()

    @Test
    fun termsAndPermissionsLeadToHomeWithItsTabs() {
        val home = LoginFlow.toHome()
        assertTrue(home is HomeActivity)
        assertEquals(listOf("Home", "Contacts", "Keypad", "Voicemail", "More"), tabs(home))
    }

    @Test
    fun aStoredAccountIsLoggedInAgainAtTheNextStart() {
        LoginFlow.toHome()
        // A fresh launch while the account is still stored; get() gives its activity.
        val login = AppStart.launch().get()
        // Past the splash without the form: the special permissions still denied are asked again.
        assertTrue(LoginFlow.skipPermissions(LoginFlow.next(login)) is HomeActivity)
    }

    @Test
    fun logoutFromTheProfileReturnsToTheLoginForm() {
        val home = LoginFlow.toHome()
        val profile = LoginFlow.openProfile(home)
        profile.findPreference<androidx.preference.Preference>("pref_logout")!!.performClick()
        // Logout asks first; the dialog's positive button confirms it.
        AppStart.runUntil(2_000) { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val login = LoginFlow.next(home)
        assertTrue(login is LoginActivity)
        // The phone's device is disabled on the server.
        assertTrue(AppStart.runUntil { ServerAccount.phoneDevice(AppStart.PHONE_ID)!!.get("enabled").asBoolean.not() })
        assertTrue(AppStart.runUntil { login.findViewById<android.view.View>(R.id.login_button)?.isShown == true })
    }

    @Test
    fun aRejectedSessionThatReloginCannotMendLogsOut() {
        val home = LoginFlow.toHome()
        // The password was changed elsewhere and the server ended the session.
        ServerAccount.setPassword("Changed#2026", pinPassSync = true)
        try {
            ServerAccount.expireSessions()
            // Opening the Profile gives the app a screen to load after the session has ended; the
            // next screen must then be the login form.
            LoginFlow.openProfile(home)
            assertTrue(LoginFlow.next(home) is LoginActivity)
        } finally {
            ServerAccount.setPassword(LoginFlow.PASSWORD, pinPassSync = true)
        }
    }
}
