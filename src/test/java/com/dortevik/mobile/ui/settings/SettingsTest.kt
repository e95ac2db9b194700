/*
 * Drives the More tab's settings through Home's navigation host. screen() reads the fragment the
 * NavHostFragment shows now, tap() waits for a row to be enabled before clicking it, and
 * openFromMore selects the More tab and opens one row's screen. Value screens are filled with
 * type() and saved through the options menu's save item. Results are checked both on the stub
 * server (the user, the phone's device, the password) and in the row summaries read back with
 * summaryShown. Tests that change server or app state read the given value first and put it back
 * in a finally block or inside ServerAccount.keepingPhoneDevice.
 */
package com.dortevik.mobile.ui.settings

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.mobile.AppConfigStore
import com.dortevik.android.asl.managers.AbsManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.appstate.featuretoggles.Feature
import com.dortevik.android.asl.settings.ApplicationThemeInteractor
import com.dortevik.host.AppStart
import com.dortevik.host.LoginFlow
import com.dortevik.host.rowShowing
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.home.HomeActivity
import com.dortevik.mobile.ui.settings.calling.v2.immediately.destination.CallForwardDestinationFragment
import com.dortevik.mobile.utilities.titleFromQuery
import com.dortevik.stubs.server.ServerAccount
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The More tab's settings screens: the profile and its changes, calling, sounds, help. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @After
    fun logOut() = LoginFlow.logOut()

    /**
     * The row's summary as text, or null if it has none; !! fails if the key is not on the screen.
     */
    private fun summary(screen: PreferenceFragmentCompat, key: String) =
        screen.findPreference<Preference>(key)!!.summary?.toString()

    /** The screen that the More tab shows now. */
    private fun screen(home: Activity) =
        ((home as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment

    /** Taps the row [key] of [from] once it is enabled. */
    private fun tap(from: PreferenceFragmentCompat, key: String) {
        // If the row never becomes enabled, check fails with the key in its message.
        check(AppStart.runUntil { from.findPreference<Preference>(key)!!.isEnabled }) { "$key stays disabled" }
        from.findPreference<Preference>(key)!!.performClick()
        // Then runs the app a fixed 1,000, so the screen the tap opens is shown before the caller
        // reads it.
        AppStart.runUntil(1_000) { false }
    }

    /**
     * Replaces the text of the EditText with this id anywhere in the activity.
     */
    private fun type(home: Activity, id: Int, text: String) = home.findViewById<EditText>(id).setText(text)

    /**
     * The TextInputLayout's error as a String, or null when there is none.
     */
    private fun error(home: Activity, id: Int) = home.findViewById<TextInputLayout>(id).error?.toString()

    /**
     * True once the latest dialog is showing and its visible texts contain text; a missing or
     * hidden dialog counts as not yet.
     */
    private fun dialogShows(text: String) = AppStart.runUntil {
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { AppStart.visibleTexts(it.window!!.decorView) }?.contains(text) == true
    }

    /** The summary of the row [key] of the settings screen that shows now, if it is one. */
    private fun summaryShown(home: Activity, key: String) = (screen(home) as? PreferenceFragmentCompat)?.let { summary(it, key) }

    @Test
    fun theProfileShowsTheServersNameCompanyExtensionAndEmail() {
        val profile = LoginFlow.openProfile(LoginFlow.toHome())
        // The email arrives after the screen shows, so it is waited on; the other three summaries
        // are then read at once.
        assertTrue(AppStart.runUntil { summary(profile, "pref_email") == "ada.morgan@harbordental.example" })
        assertEquals(listOf("Ada Morgan", "Harbor Dental", "101"),
            listOf("pref_name", "pref_number", "pref_extension").map { summary(profile, it) })
    }

    @Test
    fun aValidEmailIsKeptByTheServerAndAnInvalidOneGetsTheAppsMessage() = LoginFlow.withFeature(Feature.CHANGEABLE_EMAIL) {
        // The server's email before the test; the finally patches it back.
        val given = ServerAccount.user().get("email").asString
        try {
            val home = LoginFlow.toHome()
            val profile = LoginFlow.openProfile(home)
            tap(profile, "pref_email")
            // The value screen opens with the current email filled in.
            assertEquals(given, home.findViewById<EditText>(R.id.value_edit_text).text.toString())
            type(home, R.id.value_edit_text, "ada.morgan@")
            shadowOf(home).clickMenuItem(R.id.menu_save)
            // A partial address is refused on the phone with the app's InvalidEmail text.
            assertEquals(home.getString(R.string.InvalidEmail), error(home, R.id.value_input_layout))
            type(home, R.id.value_edit_text, "ada@harbordental.example")
            shadowOf(home).clickMenuItem(R.id.menu_save)
            assertTrue(AppStart.runUntil { ServerAccount.user().get("email").asString == "ada@harbordental.example" })
            // summaryShown stays null until a settings screen shows again, so this waits for the
            // return to the Profile and for the new summary.
            assertTrue(AppStart.runUntil { summaryShown(home, "pref_email") == "ada@harbordental.example" })
        } finally {
            ServerAccount.patchUser(JsonObject().apply { addProperty("email", given) })
        }
    }

    @Test
    fun theRenamedDeviceIsKeptByTheServer() {
        val home = LoginFlow.toHome()
        // The device name on the server, put back in the finally.
        val given = ServerAccount.phoneDevice(AppStart.PHONE_ID)!!.get("name").asString
        try {
            val profile = LoginFlow.openProfile(home)
            tap(profile, "pref_device_name")
            assertEquals(given, home.findViewById<EditText>(R.id.value_edit_text).text.toString())
            type(home, R.id.value_edit_text, "Front desk phone")
            shadowOf(home).clickMenuItem(R.id.menu_save)
            assertTrue(AppStart.runUntil { ServerAccount.phoneDevice(AppStart.PHONE_ID)!!.get("name").asString == "Front desk phone" })
            assertTrue(AppStart.runUntil { summaryShown(home, "pref_device_name") == "Front desk phone" })
        } finally {
            ServerAccount.patchPhoneDevice(AppStart.PHONE_ID, JsonObject().apply { addProperty("name", given) })
        }
    }

    @Test
    fun anEmptyDeviceNameGetsTheAppsMessageAndTheServerKeepsTheOldName() {
        val home = LoginFlow.toHome()
        val given = ServerAccount.phoneDevice(AppStart.PHONE_ID)!!.get("name").asString
        tap(LoginFlow.openProfile(home), "pref_device_name")
        type(home, R.id.value_edit_text, "")
        shadowOf(home).clickMenuItem(R.id.menu_save)
        // An empty name shows the error, and after a further 1,000 the server still holds the old
        // name.
        assertEquals(home.getString(R.string.AddToSharedContactsEnterName), error(home, R.id.value_input_layout))
        AppStart.runUntil(1_000) { false }
        assertEquals(given, ServerAccount.phoneDevice(AppStart.PHONE_ID)!!.get("name").asString)
    }

    @Test
    fun aNewPasswordFollowsTheRulesIsKeptByTheServerAndTakenAtTheNextLogin() {
        // changed keeps the rules; the lower-case form typed first lacks an upper-case letter.
        val changed = "Harbor#2027x"
        // The account keeps its voicemail PIN apart from the password.
        ServerAccount.setPassword(LoginFlow.PASSWORD, pinPassSync = false)
        try {
            val home = LoginFlow.toHome()
            tap(LoginFlow.openProfile(home), "pref_change_password")
            type(home, R.id.curr_psw_edit_text, LoginFlow.PASSWORD)
            type(home, R.id.new_psw_edit_text, "harbor#2027x")
            assertEquals(home.getString(R.string.PasswordNoUppercaseLetterError), error(home, R.id.new_password_input_layout))
            type(home, R.id.new_psw_edit_text, changed)
            type(home, R.id.confirm_psw_edit_text, changed)
            shadowOf(home).clickMenuItem(R.id.menu_save)
            // The fields stay locked while the server changes the password.
            val lockedWhileSaving = !home.findViewById<View>(R.id.new_psw_edit_text).isEnabled
            assertTrue(dialogShows(home.getString(R.string.PasswordChangedSuccessMessage)))
            // By the time the success dialog shows, the server holds the new password.
            assertEquals(changed, ServerAccount.password())
            assertTrue(lockedWhileSaving)
            // Logs out and back in with the new password, through terms and permissions, to Home.
            LoginFlow.logOut()
            val login = LoginFlow.start()
            LoginFlow.submit(login, password = changed)
            assertTrue(LoginFlow.skipPermissions(LoginFlow.acceptTerms(LoginFlow.next(login))) is HomeActivity)
        } finally {
            ServerAccount.setPassword(LoginFlow.PASSWORD, pinPassSync = true)
        }
    }

    /** Taps the More tab's row [key]; returns the screen that it opens. */
    private fun openFromMore(home: Activity, key: String): Fragment {
        // Setting the selected item id switches tabs as a tap would.
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.more
        AppStart.runUntil(1_000) { false }
        tap(screen(home) as PreferenceFragmentCompat, key)
        // screen() is read again after the tap, so it returns the screen the row opened.
        return screen(home)!!
    }

    @Test
    fun theOutgoingCallerIdPickedIsKeptByTheServer() = LoginFlow.withFeature(Feature.PREFS_CALLER_ID) {
        // Copies caller_id and caller_id_options from the user; patchUser puts both back in the
        // finally.
        val given = ServerAccount.user().let { user -> JsonObject().apply { listOf("caller_id", "caller_id_options").forEach { add(it, user.get(it)) } } }
        try {
            val home = LoginFlow.toHome()
            val calling = openFromMore(home, "calling_key") as PreferenceFragmentCompat
            tap(calling, "caller_id_key")
            // The user's direct number, the company's, Blocked: the user hides the number.
            val blocked = home.getString(R.string.BlockedOutgoingCallerId)
            check(AppStart.runUntil { AppStart.visibleTexts(home.window.decorView).contains(blocked) })
            rowShowing(home.window.decorView, blocked).performClick()
            assertTrue(AppStart.runUntil {
                // Picking the blocked entry sets outbound_privacy to full on the server's user.
                ServerAccount.user().getAsJsonObject("caller_id_options").get("outbound_privacy").asString == "full"
            })
            assertTrue(AppStart.runUntil { summaryShown(home, "caller_id_key") == blocked })
        } finally {
            ServerAccount.patchUser(given)
        }
    }

    /** Taps Save on the value screen that shows now, with [value] typed in it. */
    private fun saveValue(home: Activity, value: String) {
        check(AppStart.runUntil { home.findViewById<View>(R.id.value_edit_text)?.isShown == true })
        type(home, R.id.value_edit_text, value)
        shadowOf(home).clickMenuItem(R.id.menu_save)
        AppStart.runUntil(1_000) { false }
    }

    /**
     * The user's call_forward object as the server holds it now.
     */
    private fun callForward() = ServerAccount.user().getAsJsonObject("call_forward")

    @Test
    fun theForwardNumberIsKeptInTheUsersSettingsAndAnEmptyOneGetsTheAppsMessage() {
        // deepCopy keeps the given settings from changing with later reads of the user, so the
        // finally restores them as they were.
        val given = JsonObject().apply { add("call_forward", callForward().deepCopy()) }
        try {
            val home = LoginFlow.toHome()
            tap(openFromMore(home, "calling_key") as PreferenceFragmentCompat, "call_forward_key")
            val forward = screen(home) as PreferenceFragmentCompat
            // Turning on ring external sets call_forward.enabled on the server.
            tap(forward, "pref_ring_external")
            assertTrue(AppStart.runUntil { callForward().get("enabled").asBoolean })
            tap(forward, "pref_external_number")
            // Cleared, so the toast checked after the empty save is a new one.
            ShadowToast.reset()
            saveValue(home, "")
            assertTrue(AppStart.runUntil { ShadowToast.getTextOfLatestToast() == home.getString(R.string.ForwardingEmptyNumber) })
            // screen() is read afresh before the number row is tapped again.
            tap(screen(home) as PreferenceFragmentCompat, "pref_external_number")
            saveValue(home, "(617) 555-0199")
            // Compares only the end of the digits, so formatting or a prefix on the server's
            // number does not matter.
            assertTrue(AppStart.runUntil { callForward().get("number").asString.filter { it.isDigit() }.endsWith("6175550199") })
        } finally {
            ServerAccount.patchUser(given)
        }
    }

    @Test
    fun callHandlingV2ForwardsToAnOutsideNumberOrAnotherExtensionKeptByTheServerAndAnInvalidNumberGetsTheAppsMessage() = LoginFlow.withFeature(Feature.CALL_HANDLING_V2) {
        val given = JsonObject().apply { add("call_forward", callForward().deepCopy()) }
        // Taps the forward row and waits for the destination screen; returns its root view.
        fun forwarding(home: Activity): View {
            tap(screen(home) as PreferenceFragmentCompat, "call_forward_key")
            check(AppStart.runUntil { screen(home) is CallForwardDestinationFragment })
            return screen(home)!!.requireView()
        }
        try {
            val home = LoginFlow.toHome()
            openFromMore(home, "calling_key")
            forwarding(home).findViewById<View>(R.id.forwarding_number).performClick()
            check(AppStart.runUntil { home.findViewById<View>(R.id.number_edit_text)?.isShown == true })
            // A number typed and then cleared is not saved.
            type(home, R.id.number_edit_text, "6175550100")
            type(home, R.id.number_edit_text, "")
            shadowOf(home).clickMenuItem(R.id.menu_save)
            AppStart.runUntil(1_000) { false }
            // orEmpty keeps the check working when call_forward has no number.
            assertFalse(callForward().get("number")?.asString.orEmpty().endsWith("6175550100"))
            type(home, R.id.number_edit_text, "555")
            // The error shows as soon as the short number is typed, before any save.
            assertEquals(home.getString(R.string.InvalidNumber), error(home, R.id.number_input_layout))
            type(home, R.id.number_edit_text, "6175550199")
            shadowOf(home).clickMenuItem(R.id.menu_save)
            assertTrue(AppStart.runUntil { callForward().get("enabled").asBoolean && callForward().get("number").asString.filter { it.isDigit() }.endsWith("6175550199") })
            check(AppStart.runUntil { screen(home) is CallForwardDestinationFragment })
            (home as FragmentActivity).onBackPressedDispatcher.onBackPressed()
            AppStart.runUntil(1_000) { false }
            val reopened = forwarding(home)
            assertTrue(AppStart.runUntil {
                reopened.findViewById<RadioButton>(R.id.forwarding_number).isChecked &&
                    reopened.findViewById<TextView>(R.id.destination_name).text.filter { it.isDigit() }.endsWith("6175550199")
            })
            // Another extension, picked from the company's: Ben's.
            reopened.findViewById<View>(R.id.another_extension).performClick()
            check(AppStart.runUntil { AppStart.visibleTexts(home.window.decorView).contains("Ben Ortiz") })
            rowShowing(home.window.decorView, "Ben Ortiz").performClick()
            // An extension is stored as the plain extension number.
            assertTrue(AppStart.runUntil { callForward().get("number").asString == "102" })
            assertTrue(AppStart.runUntil {
                // The destination screen now checks another extension and shows its number.
                screen(home)?.view?.let { it.findViewById<RadioButton>(R.id.another_extension).isChecked && AppStart.visibleTexts(it).contains("102") } == true
            })
        } finally {
            ServerAccount.patchUser(given)
        }
    }

    @Test
    fun theCellularCallingModeIsKeptOnThePhonesDevice() {
        val home = LoginFlow.toHome()
        fun cellular() = ServerAccount.phoneDevice(AppStart.PHONE_ID)!!.getAsJsonObject("call_forward").get("enabled").asBoolean
        ServerAccount.keepingPhoneDevice(AppStart.PHONE_ID, "call_forward", "sip") {
            tap(openFromMore(home, "calling_key") as PreferenceFragmentCompat, "calling_mode_key")
            val mode = screen(home) as PreferenceFragmentCompat
            // The mode screen refreshes from the server first; taps wait until its refresher
            // stops.
            check(AppStart.runUntil { (mode as com.dortevik.mobile.ui.BasePreferenceFragment).refresher.isRefreshing.not() })
            // Without a cellular number the mode is not sent.
            tap(mode, "pref_radio_btn_cellular")
            // Cellular without a number only shows a toast, and the device's call_forward stays
            // off.
            assertEquals(home.getString(R.string.CellPhoneEmptyNumber), ShadowToast.getTextOfLatestToast())
            assertTrue(!cellular())
            tap(mode, "pref_cellular_number")
            // Once a number is saved, the mode is sent: the device's call_forward turns on with
            // that number.
            saveValue(home, "+16175550177")
            assertTrue(AppStart.runUntil { cellular() })
            assertEquals("+16175550177", ServerAccount.phoneDevice(AppStart.PHONE_ID)!!.getAsJsonObject("call_forward").get("number").asString)
        }
    }

    @Test
    fun languagesOpenTheSystemsLanguagePageOfTheApp() {
        val home = LoginFlow.toHome()
        openFromMore(home, "languages_key")
        // The languages row hands off to the system's per-app language page for this package.
        val started = shadowOf(home).nextStartedActivity
        assertEquals(Settings.ACTION_APP_LOCALE_SETTINGS, started.action)
        assertEquals("package:${home.packageName}", started.dataString)
    }

    @Test
    fun helpDialsSupportEmailsAReportAndOpensTheTicketPage() {
        val home = LoginFlow.toHome()
        val help = openFromMore(home, "help_key") as PreferenceFragmentCompat
        tap(help, "pref_call_ooma")
        // The dialplan's one support line goes to the phone's dialer.
        assertEquals("${Intent.ACTION_DIAL} tel:+1 800-555-0100", shadowOf(home).nextStartedActivity.let { "${it.action} ${it.dataString}" })
        tap(help, "pref_report_issue")
        val email = shadowOf(home).nextStartedActivity
        // The report is a SENDTO intent to the support address, and its text holds the user's
        // extension.
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertEquals(listOf(home.getString(R.string.email_support)), email.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(LoginFlow.EXTENSION))
        tap(help, "pref_support_ticket")
        val ticket = shadowOf(home).nextStartedActivity
        // The ticket page opens in PreferencesMoreActivity with the link as its url extra.
        assertEquals(PreferencesMoreActivity::class.java.name, ticket.component!!.className)
        assertEquals(home.getString(R.string.submit_support_ticket_link), ticket.getStringExtra("url"))
    }

    @Test
    fun theLogsSentFromHelpReachTheLogCollection() {
        val home = LoginFlow.toHome()
        // The log collection's stand-in keeps what it is sent in the logger's folder.
        val sent = File((ServiceManager.getInstance().getManager("logger") as AbsManager).context.filesDir, "cl/sent")
        // Notes the files already there, so only those this upload writes are read.
        val before = sent.list().orEmpty().toSet()
        tap(openFromMore(home, "help_key") as PreferenceFragmentCompat, "pref_send_csl")
        assertTrue(AppStart.runUntil { ShadowToast.getTextOfLatestToast() == home.getString(R.string.CslUploadSuccess) })
        // Only new files ending in -records.jsonl count, and one of them must hold UploadStart.
        val records = sent.listFiles()!!.filter { it.name !in before && it.name.endsWith("-records.jsonl") }
        assertTrue(records.any { it.readText().contains("UploadStart") })
    }

    @Test
    fun eachLegalDocumentOpensItsPage() {
        val home = LoginFlow.toHome()
        val legal = openFromMore(home, "legal_key") as PreferenceFragmentCompat
        // Each document row is tapped and its intent reduced to its type extra and its url extra,
        // or its data URI when there is no url extra.
        val pages = listOf("pref_legal_terms_of_service", "pref_legal_privacy_policy", "pref_legal_eula", "pref_legal_emergency").map { key ->
            tap(legal, key)
            shadowOf(home).nextStartedActivity.let { "${it.getStringExtra("type")} ${it.getStringExtra("url") ?: it.dataString}" }
        }
        // Four distinct strings, so no two documents open the same page.
        assertEquals(4, pages.toSet().size)
        assertTrue(pages.toString(), pages.all { it.contains("https://") })
    }

    @Test
    fun voteOnFeaturesShowsItsWebPage() = LoginFlow.withFeature(Feature.VOTE_ON_NEXT_FEATURES) {
        val home = LoginFlow.toHome()
        val vote = openFromMore(home, "vote_feature_key")
        // The web view's last loaded URL is read through its Robolectric shadow.
        assertEquals("https://vote.example", shadowOf(vote.requireView().findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }

    @Test
    fun theHapticFeedbackChoiceIsKeptAndShownOnReopening() {
        val home = LoginFlow.toHome()
        fun haptic() = (openFromMore(home, "sounds_key") as PreferenceFragmentCompat).findPreference<SwitchPreference>("pref_haptic")!!
        // The switch starts checked, and one click turns it off.
        haptic().let { it.performClick(); assertTrue(!it.isChecked) }
        (home as FragmentActivity).onBackPressedDispatcher.onBackPressed()
        AppStart.runUntil(1_000) { false }
        // Reopened from More, both the switch and the stored flag are off.
        assertTrue(!haptic().isChecked)
        assertTrue(!AppConfigStore.isHapticEnabled())
        // Turns haptic feedback back on at the end.
        AppConfigStore.setHapticEnabled(true)
    }

    @Test
    fun theRingtonePickedIsKeptAndShownOnTheSoundsScreen() {
        val home = LoginFlow.toHome()
        // The ringtone URI before the test, set back in the finally.
        val given = AppConfigStore.ringtoneSoundUri
        try {
            tap(openFromMore(home, "sounds_key") as PreferenceFragmentCompat, "pref_sounds_ringtone")
            val picker = screen(home)!!.requireView()
            check(AppStart.runUntil { AppStart.visibleTexts(picker).contains("Ringtone 2") })
            // The app's five ringtones, then None (below the fold).
            assertEquals(6, picker.findViewById<RecyclerView>(R.id.recycler).adapter!!.itemCount)
            rowShowing(picker, "Ringtone 2").performClick()
            assertTrue(AppStart.runUntil { summaryShown(home, "pref_sounds_ringtone") == "Ringtone 2" })
            // The stored URI carries the ringtone's title, read back with titleFromQuery.
            assertEquals("Ringtone 2", AppConfigStore.ringtoneSoundUri!!.titleFromQuery())
        } finally {
            AppConfigStore.setRingtoneSound(given)
        }
    }

    @Test
    fun theDarkThemePickedIsKeptAppliedAndShownOnReopening() {
        // Night mode recreates the home screen: its controller hands on the screen that shows.
        val screens = AppStart.controllerOf(LoginFlow.toHome())
        AppStart.closeFinished()
        // Reads the controller's current activity on every call, since the night-mode switch
        // replaces it.
        fun home() = screens.get() as FragmentActivity
        fun theme(): ListPreference {
            home().findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.more
            AppStart.runUntil(1_000) { false }
            // The More tab shows the Application row disabled, as given; the key that its tap hands
            // to the More view model opens the screen.
            check(!(screen(home()) as PreferenceFragmentCompat).findPreference<Preference>("application_key")!!.isEnabled)
            // Hands the key straight to the More view model, since the row itself is disabled.
            ViewModelProvider(home())[MoreViewModel::class.java].handlePreferenceClick(MoreViewModel.APPLICATION_KEY)
            AppStart.runUntil(1_000) { false }
            return (screen(home()) as PreferenceFragmentCompat).findPreference("pref_theme")!!
        }
        val dark = home().getString(R.string.ThemeDark)
        try {
            theme().performClick()
            check(dialogShows(dark))
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { it.performItemClick(it, 2, 2) }
            assertTrue(AppStart.runUntil {
                // Night mode shows in the UI mode bits of the current configuration.
                home().resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
            })
            // The stored default night mode is MODE_NIGHT_YES as well.
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, ApplicationThemeInteractor(-1).defaultNightMode)
            home().onBackPressedDispatcher.onBackPressed()
            AppStart.runUntil(1_000) { false }
            assertEquals(dark, theme().summary)
        } finally {
            // The finally closes the screens and sets both the stored and the active night mode
            // back to following the system.
            AppStart.closeScreens()
            ApplicationThemeInteractor(-1).saveDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        }
    }
}
