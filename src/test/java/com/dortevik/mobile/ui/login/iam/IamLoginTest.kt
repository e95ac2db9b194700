package com.dortevik.mobile.ui.login.iam

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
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

    @Test
    fun severalRolesAreListedAndTheChosenOneLogsIn() {
        val roles = signIn("ben.ortiz@harbordental.example")
        assertTrue(roles is ProfileRolesActivity)
        val list = roles.findViewById<RecyclerView>(R.id.roles_list)
        AppStart.runUntil(2_000) { list.childCount == 2 }
        // The role that can be chosen comes first; the other app's role only shows its info.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById<View>(R.id.open_option).visibility)
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById<View>(R.id.info_option).visibility)
        list.getChildAt(0).findViewById<View>(R.id.open_option).performClick()
        assertTrue(LoginFlow.next(roles) is LoginLegalActivity)
        assertEquals("71808bfcbbcfb051b9db788f1902f4ef", currentUserId())
    }

    @Test
    fun anEndedSessionIsRenewedThroughTheSignInService() {
        val home = LoginFlow.skipPermissions(LoginFlow.acceptTerms(signIn("chloe.park@harbordental.example")))
        ServerAccount.expireSessions()
        val seen = StubServer.shared().requestsServed()
        LoginFlow.openProfile(home)
        assertTrue(AppStart.runUntil {
            StubServer.shared().requestsAfter(seen).any { it.startsWith("GET iam.example/kazooAuthToken/provide -> HTTP/1.1 200") }
        })
        AppStart.runUntil(2_000) { false }
        assertTrue(LoginFlow.isLoggedIn())
        assertNull(shadowOf(home).peekNextStartedActivity())
    }
}
