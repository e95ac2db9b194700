package com.dortevik.mobile.ui.login.iam

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.host.AppStart
import com.dortevik.host.LoginFlow
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.login.LoginLegalActivity
import com.dortevik.mobile.ui.profileroles.view.ProfileRolesActivity
import com.dortevik.stubs.server.ServerAccount
import com.dortevik.stubs.server.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** SSO sign-in from the login form: the browser step, the roles and the login that follows. */
@RunWith(RobolectricTestRunner::class)
class IamLoginTest {
    @After
    fun logOut() = LoginFlow.logOut()

    /** Signs [email] in through the browser; returns the screen that the sign-in opens next. */
    private fun signIn(email: String): Activity {
        val login = LoginFlow.start()
        login.findViewById<View>(R.id.login_email_button).performClick()
        val iam = AppStart.next(login)!!
        iam.get().findViewById<EditText>(R.id.login_field).setText(email)
        LoginFlow.button(iam.get(), R.id.login_button).performClick()
        val browser = shadowOf(iam.get())
        check(AppStart.runUntil { browser.peekNextStartedActivity()?.action == Intent.ACTION_VIEW })
        iam.newIntent(AppStart.browse(browser.nextStartedActivity.dataString!!))
        return LoginFlow.next(iam.get())
    }

    /** The server's id of the user whom the app is logged in as. */
    private fun currentUserId(): String =
        (ServiceManager.getInstance().getManager("account") as IAccountManager).currentAccount.ownerId

    @Test
    fun aSingleRoleIsChosenAtOnceAndLogsIn() {
        val legal = signIn("chloe.park@harbordental.example")
        assertTrue(legal is LoginLegalActivity)
        assertEquals("aeb2bd7c8d8b821a23c2c66e28b1eaee", currentUserId())
    }

    /** Waits for the two roles of [roles] to show; returns its list. */
    private fun rolesShown(roles: Activity): RecyclerView =
        roles.findViewById<RecyclerView>(R.id.roles_list).also { list -> AppStart.runUntil(2_000) { list.childCount == 2 } }

    @Test
    fun severalRolesAreListedAndTheChosenOneLogsIn() {
        val roles = signIn("ben.ortiz@harbordental.example")
        assertTrue(roles is ProfileRolesActivity)
        val list = rolesShown(roles)
        // The role that can be chosen comes first; the other app's role only shows its info.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById<View>(R.id.open_option).visibility)
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById<View>(R.id.info_option).visibility)
        list.getChildAt(0).findViewById<View>(R.id.open_option).performClick()
        assertTrue(LoginFlow.next(roles) is LoginLegalActivity)
        assertEquals("71808bfcbbcfb051b9db788f1902f4ef", currentUserId())
    }

    @Test
    fun anotherRoleChosenFromTheProfileLogsItsUserIn() {
        // The reception's identity holds a role for Ben's extension and one for Chloe's.
        val first = signIn("reception@harbordental.example")
        rolesShown(first).getChildAt(0).findViewById<View>(R.id.open_option).performClick()
        val home = LoginFlow.skipPermissions(LoginFlow.acceptTerms(LoginFlow.next(first)))
        val firstUser = currentUserId()
        // The Profile offers the switch to a user with two roles or more.
        val profile = LoginFlow.openProfile(home)
        check(AppStart.runUntil { profile.findPreference<Preference>("pref_switch_profiles")!!.isVisible })
        profile.findPreference<Preference>("pref_switch_profiles")!!.performClick()
        val roles = LoginFlow.next(home)
        assertTrue(roles is ProfileRolesActivity)
        // The role logged in comes first, marked so; the other can be opened.
        val list = rolesShown(roles)
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById<View>(R.id.role_logged_in).visibility)
        list.getChildAt(1).findViewById<View>(R.id.open_option).performClick()
        val legal = LoginFlow.next(roles)
        assertTrue(legal is LoginLegalActivity)
        assertTrue(LoginFlow.isLoggedIn())
        assertEquals(setOf("71808bfcbbcfb051b9db788f1902f4ef", "aeb2bd7c8d8b821a23c2c66e28b1eaee"), setOf(firstUser, currentUserId()))
        // The Profile then shows the extension of the role's user.
        val extension = mapOf("71808bfcbbcfb051b9db788f1902f4ef" to "102", "aeb2bd7c8d8b821a23c2c66e28b1eaee" to "103")[currentUserId()]
        val switched = LoginFlow.openProfile(LoginFlow.skipPermissions(LoginFlow.acceptTerms(legal)))
        assertTrue(AppStart.runUntil { switched.findPreference<Preference>("pref_extension")!!.summary?.toString() == extension })
    }

    @Test
    fun anEndedSessionIsRenewedThroughTheSignInService() {
        val home = LoginFlow.skipPermissions(LoginFlow.acceptTerms(signIn("chloe.park@harbordental.example")))
        // Counted before the session ends: any request of the app's may be the first to meet the 401.
        val mark = StubServer.shared().served()
        ServerAccount.expireSessions()
        LoginFlow.openProfile(home)
        assertTrue(AppStart.runUntil {
            StubServer.shared().requestsSince(mark).any { it.startsWith("GET iam.example/kazooAuthToken/provide -> HTTP/1.1 200") }
        })
        AppStart.runUntil(2_000) { false }
        assertTrue(LoginFlow.isLoggedIn())
        assertNull(shadowOf(home).peekNextStartedActivity())
    }
}
