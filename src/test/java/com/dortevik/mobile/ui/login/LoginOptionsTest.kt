package com.dortevik.mobile.ui.login

import android.content.Intent
import android.view.View
import com.dortevik.android.asl.appstate.featuretoggles.Feature
import com.dortevik.host.AppStart
import com.dortevik.host.LoginFlow
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.TermsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The login jobs that the given build's feature toggles leave off, run with their toggle on. */
@RunWith(RobolectricTestRunner::class)
class LoginOptionsTest {
    @Test
    fun loginByNumberFindsTheAccountByItsNumber() = LoginFlow.withFeature(Feature.LOGIN_BY_PHONE) {
        val login = LoginFlow.start()
        LoginFlow.submit(login, account = "6175550100")
        // With login by number, the legal notice is a bottom sheet of the login screen.
        assertTrue(AppStart.runUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.legal_bottom_sheet_accept_button).performClick()
        assertTrue(LoginFlow.next(login) is TermsActivity)
    }

    @Test
    fun signUpOpensTheSignUpPageInTheBrowser() = LoginFlow.withFeature(Feature.SIGN_UP) {
        val login = LoginFlow.start()
        login.findViewById<View>(R.id.sign_up_text_view).performClick()
        assertTrue(AppStart.runUntil(2_000) { login.findViewById<View>(R.id.signup_button)?.isShown == true })
        login.findViewById<View>(R.id.signup_button).performClick()
        val browser = shadowOf(login)
        assertTrue(AppStart.runUntil(5_000) { browser.peekNextStartedActivity()?.action == Intent.ACTION_VIEW })
        val page = browser.nextStartedActivity.data!!
        assertEquals("www.vendor.example", page.host)
        assertEquals("2022035400", page.getQueryParameter("version_id"))
    }
}
