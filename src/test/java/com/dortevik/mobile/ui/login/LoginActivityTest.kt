/*
 * Drives the login screen under Robolectric. Before each test, the activity that LoginFlow.start
 * hands back is stored in activity, and after each test LoginFlow.logOut ends the session. Tests
 * fill the form fields or submit through LoginFlow.submit, then let the app run with
 * AppStart.runUntil until a condition holds. The outcome is checked on screen (started activities
 * through the Robolectric shadow, dialogs through ShadowDialog) and on the stub server through
 * StubServer and ServerAccount. Tests that change the linked phones, the password or the server
 * node put them back in a finally block.
 */
package com.dortevik.mobile.ui.login

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.dortevik.mobile.ui.HelpActivity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import android.widget.EditText
import com.dortevik.android.asl.config.interactors.ConfigurationInteractor
import com.dortevik.host.AppStart
import com.dortevik.host.LoginFlow
import com.dortevik.jcc.SharedLibraryLoader
import com.dortevik.mobile.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.dortevik.stubs.server.ServerAccount
import com.dortevik.stubs.server.StubServer

/** The start (the Application, then the launcher screen) and the jobs of the login form. */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private lateinit var activity: Activity

    /**
     * Nullable because findViewById gives null when the id is not in the activity's layout; the
     * first test unwraps it with !!.
     */
    private val loginButton: View? get() = activity.findViewById(R.id.login_button)

    /** The button inside ProgressMaterialButton: it takes the clicks and the enabled state. */
    private val loginButtonInner: View get() = LoginFlow.button(activity, R.id.login_button)

    /**
     * Looks the field up on each call, so it always reads the views of the activity that start
     * stored.
     */
    private fun field(id: Int): EditText = activity.findViewById(id)

    @Before
    fun start() {
        activity = LoginFlow.start()
    }

    @After
    fun logOut() = LoginFlow.logOut()

    @Test
    fun startShowsTheLoginFormAfterTheSplashWithTheNativeLogger() {
        // The shared library loader must report LOADED once the app has started.
        assertEquals(SharedLibraryLoader.State.LOADED, SharedLibraryLoader.load())
        assertTrue(loginButton!!.isShown)
        // The account field's label (its text, once an earlier login filled it in, hides it as a hint).
        assertEquals(activity.getString(R.string.LoginPhoneNumberHint), field(R.id.login_field).hint.toString())
        // The given build has sign-up off, so the form offers no sign-up link.
        assertFalse(activity.findViewById<View>(R.id.sign_up_text_view).isShown)
    }

    @Test
    fun loginIsOfferedOnlyOnceEveryFieldIsFilled() {
        // With an empty form, the inner button starts disabled.
        assertFalse(loginButtonInner.isEnabled)
        field(R.id.login_field).setText("Harbor Dental")
        field(R.id.extension_field).setText("101")
        // A condition that is never true makes runUntil run the app for the full 2,000, so
        // whatever work the text changes queue has run before the button is checked again.
        AppStart.runUntil(2_000) { false }
        // Two of the three fields filled still leaves login disabled.
        assertFalse(loginButtonInner.isEnabled)
        field(R.id.password_field).setText("Harbor#2026")
        // Here runUntil stops as soon as the button enables, waiting at most 2,000.
        AppStart.runUntil(2_000) { loginButtonInner.isEnabled }
        assertTrue(loginButtonInner.isEnabled)
    }

    @Test
    fun loginByNameGoesThroughTheServerToTheTermsStep() {
        LoginFlow.submit(activity)
        // peekNextStartedActivity leaves the intent queued, so nextStartedActivity on the next
        // line can still read it.
        assertTrue(AppStart.runUntil(20_000) { shadowOf(activity).peekNextStartedActivity() != null })
        assertEquals(LoginLegalActivity::class.java.name,
            shadowOf(activity).nextStartedActivity.component!!.className)
        val requests = StubServer.shared().recentRequests()
        // The stub server's request log must show the login request answered with 201.
        assertTrue(requests.any { it.startsWith("PUT mobileserver.example/v2/user_auth -> HTTP/1.1 201") })
        // After the login, the phone id used at start is among the account's phones on the server.
        assertTrue(ServerAccount.phoneIds().contains(AppStart.PHONE_ID))
    }

    @Test
    fun aWrongPasswordIsAnsweredByTheAppsOwnMessage() {
        LoginFlow.submit(activity, password = "not-the-password")
        assertTrue(AppStart.runUntil(20_000) { ShadowDialog.getLatestDialog()?.isShowing == true })
        val texts = AppStart.visibleTexts(ShadowDialog.getLatestDialog().window!!.decorView)
        // Passing texts as the message prints what the dialog held if the check fails.
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.Unathorized)))
        // A rejected login starts no other screen.
        assertNull(shadowOf(activity).peekNextStartedActivity())
    }

    @Test
    fun repeatedFailuresOfferLoginHelp() {
        // Five failed submits in a row; each round first dismisses the dialog the last one left,
        // and on the first round getLatestDialog is null, so the ?. skips the dismiss.
        repeat(5) {
            ShadowDialog.getLatestDialog()?.dismiss()
            LoginFlow.submit(activity, password = "not-the-password")
            assertTrue(AppStart.runUntil(20_000) { ShadowDialog.getLatestDialog()?.isShowing == true })
        }
        // After the fifth failure the latest dialog is the help alert, cast to AlertDialog to
        // reach its positive button.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(AppStart.visibleTexts(dialog.window!!.decorView).contains(activity.getString(R.string.HelpAlertMessage)))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(HelpActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aNewPhoneOverTheDeviceLimitUnlinksAnotherAndLogsIn() {
        // Fills the account's device slots with other phones and returns their names; the last
        // name is the one unlinked below.
        val others = ServerAccount.fillUpWithOtherPhones()
        val login = LoginFlow.start(phoneId = "hostphone2")
        LoginFlow.submit(login)
        // Waits for this dialog type in particular, since the linked devices are listed in a
        // BottomSheetDialog.
        assertTrue(AppStart.runUntil(20_000) { ShadowDialog.getLatestDialog() is BottomSheetDialog })
        val sheet = ShadowDialog.getLatestDialog()
        val list = sheet.findViewById<RecyclerView>(R.id.bottom_sheet_devices_list)
        // Each row is a ViewGroup whose first child holds the device name and whose second child
        // is tapped to unlink it; only rows the RecyclerView has laid out are searched.
        val row = (0 until list.childCount).map { list.getChildAt(it) as ViewGroup }
            .first { (it.getChildAt(0) as TextView).text == others.last() }
        row.getChildAt(1).performClick()
        // "Other phone 3" is the phone other-phone-3 (the numbers go on from the phones already there).
        val unlinked = others.last().lowercase().replace(' ', '-')
        // Waits until the server no longer lists that phone, then submits again into the freed
        // slot.
        assertTrue(AppStart.runUntil(10_000) { !ServerAccount.phoneIds().contains(unlinked) })
        LoginFlow.submit(login)
        // The finally logs out and removes every phone but AppStart.PHONE_ID, so the filled slots
        // do not carry over into later tests.
        try {
            assertTrue(AppStart.runUntil(20_000) { ServerAccount.phoneIds().contains("hostphone2") })
        } finally {
            LoginFlow.logOut()
            ServerAccount.removePhonesExcept(AppStart.PHONE_ID)
        }
    }

    @Test
    fun anInsecurePasswordIsReplacedBeforeLogin() {
        // The account's password becomes one the app must replace; the finally restores
        // LoginFlow.PASSWORD with pinPassSync = true.
        ServerAccount.setPassword("harbor", pinPassSync = false)
        try {
            LoginFlow.submit(activity, password = "harbor")
            val tag = "update_password_explanation_fragment_tag"
            val fragments = (activity as FragmentActivity).supportFragmentManager
            // Waits on the fragment's view rather than the fragment, so its layout exists before
            // its children are read.
            assertTrue(AppStart.runUntil(20_000) { fragments.findFragmentByTag(tag)?.view != null })
            val form = fragments.findFragmentByTag(tag)!!.requireView() as ViewGroup
            // Every TextInputLayout child's EditText gets the same text, so the new and the
            // confirm fields match.
            val inputs = (0 until form.childCount).map { form.getChildAt(it) }
                .filterIsInstance<TextInputLayout>().map { it.editText!! }
            inputs.forEach { it.setText("Harbor#2027") }
            // single() fails unless the form holds exactly one MaterialButton.
            val update = (0 until form.childCount).map { form.getChildAt(it) }.filterIsInstance<MaterialButton>().single()
            // The result is not checked; the click follows after at most 2,000.
            AppStart.runUntil(2_000) { update.isEnabled }
            update.performClick()
            assertTrue(AppStart.runUntil(20_000) { ServerAccount.password() == "Harbor#2027" })
        } finally {
            ServerAccount.setPassword(LoginFlow.PASSWORD, pinPassSync = true)
        }
    }

    @Test
    fun aLongPressOnTheLogoChoosesTheServerNode() {
        // Reads the node after the choice, and the finally sets it back to Production.
        val configuration = ConfigurationInteractor()
        try {
            // On a release build the menu comes with the form's debug combination only.
            field(R.id.login_field).setText("sample tester")
            field(R.id.extension_field).setText("9999")
            field(R.id.password_field).setText("QA_PASSWORD_PLACEHOLDER")
            AppStart.runUntil(1_000) { false }
            activity.findViewById<View>(R.id.login_logo).performLongClick()
            assertTrue(AppStart.runUntil(2_000) { ShadowDialog.getLatestDialog()?.isShowing == true })
            val nodes = (ShadowDialog.getLatestDialog() as AlertDialog).listView
            // first throws if no entry of the list reads Sandbox.
            val sandbox = (0 until nodes.adapter.count).first { nodes.adapter.getItem(it) == "Sandbox" }
            // Clicks the item with its adapter view, its position and the position as its id, as a
            // tap on the row would.
            nodes.performItemClick(nodes.adapter.getView(sandbox, null, nodes), sandbox, sandbox.toLong())
            AppStart.runUntil(1_000) { false }
            assertEquals("Sandbox", configuration.getNode())
        } finally {
            configuration.setNode("Production")
        }
    }
}
