/*
 * Runs each login job that the build's toggles leave off inside LoginFlow.withFeature with its
 * toggle on. The jobs are login by number through its legal bottom sheet, sign-up handing a web
 * page to the browser, and onboarding that verifies a cellular number by a texted code. In the
 * last one, the confirmed number shows up as call forwarding on the phone's device on the server.
 * The cellular test removes its new phone from the account in a finally block.
 */
package com.dortevik.mobile.ui.login

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.dortevik.android.asl.appstate.featuretoggles.Feature
import com.dortevik.host.AppStart
import com.dortevik.host.LoginFlow
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.TermsActivity
import com.dortevik.mobile.ui.home.HomeActivity
import com.dortevik.stubs.server.ServerAccount
import com.google.android.material.textfield.TextInputLayout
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
        // The account field gets a number in place of a name.
        LoginFlow.submit(login, account = "6175550100")
        // With login by number, the legal notice is a bottom sheet of the login screen.
        assertTrue(AppStart.runUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        // Accepting the sheet moves the login on to the terms screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.legal_bottom_sheet_accept_button).performClick()
        assertTrue(LoginFlow.next(login) is TermsActivity)
    }

    @Test
    fun signUpOpensTheSignUpPageInTheBrowser() = LoginFlow.withFeature(Feature.SIGN_UP) {
        val login = LoginFlow.start()
        login.findViewById<View>(R.id.sign_up_text_view).performClick()
        // The sign-up link first shows a button on the login screen; tapping that button starts an
        // ACTION_VIEW intent.
        assertTrue(AppStart.runUntil(2_000) { login.findViewById<View>(R.id.signup_button)?.isShown == true })
        login.findViewById<View>(R.id.signup_button).performClick()
        val browser = shadowOf(login)
        assertTrue(AppStart.runUntil(5_000) { browser.peekNextStartedActivity()?.action == Intent.ACTION_VIEW })
        // The intent's data is the page's URI, and its host and version_id query parameter are
        // checked.
        val page = browser.nextStartedActivity.data!!
        assertEquals("www.vendor.example", page.host)
        assertEquals("2022035400", page.getQueryParameter("version_id"))
    }

    @Test
    fun aCellularNumberIsVerifiedByTheTextedCode() = LoginFlow.withFeature(Feature.ONBOARDING_CELLULAR_STEP) {
        // A phone that has not chosen its calling mode yet.
        val phone = "hostphone3"
        try {
            verifyCellularNumber(phone)
        } finally {
            ServerAccount.removePhonesExcept(AppStart.PHONE_ID)
        }
    }

    private fun verifyCellularNumber(phone: String) {
        // Starts a login with this phone id, submits it, moves to the next screen and accepts the
        // terms; a phone with no calling mode is then sent to onboarding.
        val onboarding = LoginFlow.acceptTerms(LoginFlow.next(LoginFlow.start(phone).also { LoginFlow.submit(it) }))
        assertTrue(onboarding is OnboardingActivity)
        onboarding.findViewById<EditText>(R.id.cellular_number_setting_edit_text).setText("6175550188")
        LoginFlow.button(onboarding, R.id.continue_button).performClick()
        val verification = LoginFlow.next(onboarding)
        // Waits until the stub server has texted a code for this phone.
        assertTrue(AppStart.runUntil { ServerAccount.textedCode(phone) != null })
        val code = ServerAccount.textedCode(phone)!!
        // Flattens the verification screen's views with tree(); the first EditText and the first
        // Button in layout order are taken as the code field and its button.
        val views = verification.findViewById<View>(android.R.id.content).tree()
        val codeInput = views.filterIsInstance<EditText>().first()
        val continueButton = views.filterIsInstance<Button>().first()
        // A wrong code gets the app's own message; the texted one confirms the number.
        codeInput.setText(code + "1")
        continueButton.performClick()
        // The error sits on the TextInputLayout two parents up from the EditText.
        assertEquals(verification.getString(R.string.CodeInvalid), (codeInput.parent.parent as TextInputLayout).error)
        codeInput.setText(code)
        continueButton.performClick()
        // The texted code finishes the verification screen with a result.
        assertTrue(verification.isFinishing)
        // Robolectric does not hand the result back on its own, so it is passed to onboarding with
        // the verification's intent, result code and result data.
        shadowOf(onboarding).receiveResult(verification.intent, shadowOf(verification).resultCode, shadowOf(verification).resultIntent)
        // Calls to the phone's device are forwarded to the confirmed number.
        assertTrue(AppStart.runUntil {
            ServerAccount.phoneDevice(phone)!!.getAsJsonObject("call_forward")?.get("number")?.asString?.endsWith("6175550188") == true
        })
        assertTrue(LoginFlow.skipPermissions(LoginFlow.next(onboarding)) is HomeActivity)
    }

    /** The view and every view under it, in layout order. */
    private fun View.tree(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).tree() } } ?: emptyList())
}
