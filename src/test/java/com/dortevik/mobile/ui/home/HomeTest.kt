/*
 * Robolectric tests of Home through its real UI and the stub server. Each test logs in with
 * LoginFlow and acts on Home: it taps bottom tabs, delivers intents to the running activity,
 * clicks views, or fakes outside events such as network changes and ended calls. It then waits
 * with AppStart.runUntil for the screen that shownScreen reports. Tests that change server or
 * account state, Do Not Disturb and the long-call count, put it back in a finally block, and every
 * test ends logged out.
 */
package com.dortevik.mobile.ui.home

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceFragmentCompat
import androidx.test.platform.app.InstrumentationRegistry
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.appstate.featuretoggles.Feature
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.sip.StateBroadcastHelper
import com.dortevik.android.asl.sip.models.CallInfoContaiter
import com.dortevik.call.CallInfo
import com.dortevik.callmanager.CallState
import com.dortevik.callmanager.CallType
import com.dortevik.host.AppStart
import com.dortevik.host.LoginFlow
import com.dortevik.host.onMessagesTab
import com.dortevik.host.shownScreen
import com.dortevik.host.showsScreen
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.chat.ChatThreadsFragment
import com.dortevik.mobile.ui.contacts.UnitedContactsFragment
import com.dortevik.mobile.ui.faxes.v2.FaxesBoxesFragment
import com.dortevik.mobile.ui.fragments.MediaFragmentFactory
import com.dortevik.mobile.ui.keypad.KeypadFragment
import com.dortevik.mobile.ui.messaging.v2.threads.view.ThreadsFragmentV2
import com.dortevik.mobile.ui.messaging.verification.sendcode.view.VerificationSendCodeFragment
import com.dortevik.mobile.ui.settings.MoreFragmentV2
import com.dortevik.mobile.ui.settings.notifications.NotificationsPreferencesFragment
import com.dortevik.mobile.ui.voicemails.list.view.BoxesVoicemailsFragment
import com.dortevik.mobile.v2.recent.view.RecentFragment
import com.dortevik.mobile.v2.recent.view.media.MediaActivity
import com.dortevik.stubs.server.ServerAccount
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/**
 * Home's jobs: the tabs, the intents it is opened with, the media shortcuts, Do Not Disturb, the
 * connection banner and the app review.
 */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * Logs out after every test so the next one starts from login.
     */
    @After
    fun logOut() = LoginFlow.logOut()

    /**
     * The screen fragment Home shows now, as shownScreen reports it; null when there is none.
     */
    private fun screen(home: Activity): Fragment? = shownScreen(home)

    private fun texts(home: Activity) = AppStart.visibleTexts(home.window.decorView)

    /**
     * Whether Home shows a screen of [type], with [text] on it when given.
     */
    private fun shows(home: Activity, type: Class<*>, text: String? = null) = showsScreen(home, type, text)

    /** Taps the bottom tab [id] and waits until its screen [type] shows [text]. */
    private fun tab(home: Activity, id: Int, type: Class<*>, text: String) {
        // Setting the selected item runs the same listener a tap would.
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = id
        // On failure the message names the shown screen and its texts.
        assertTrue("${screen(home)} ${texts(home)}", shows(home, type, text))
    }

    @Test
    fun eachTabShowsItsScreenAndTheLastTabOpensAtTheNextStart() {
        // Home opens on Recents.
        val home = LoginFlow.toHome()
        assertTrue(shows(home, RecentFragment::class.java, "Recents"))
        tab(home, R.id.keypad, KeypadFragment::class.java, "#")
        tab(home, R.id.voicemail, BoxesVoicemailsFragment::class.java, "Marco Diaz")
        tab(home, R.id.more, MoreFragmentV2::class.java, "Do Not Disturb")
        tab(home, R.id.contacts, UnitedContactsFragment::class.java, "Ben Ortiz")
        // Closing all screens and relaunching checks that the last tab is kept: Contacts, chosen
        // last, opens first.
        AppStart.closeScreens()
        val again = LoginFlow.relaunch()
        assertTrue(shows(again, UnitedContactsFragment::class.java))
        tab(again, R.id.home, RecentFragment::class.java, "Recents")
    }

    /**
     * The fourth tab is Voicemail above; with messaging on for the user it is Messages, which opens
     * at the verification of the user (VerificationTest).
     */
    @Test
    fun theFourthTabIsMessagesForAUserWithMessaging() = onMessagesTab { home ->
        assertTrue(shows(home, VerificationSendCodeFragment::class.java, home.getString(R.string.VerifyYourIdentity)))
    }

    @Test
    fun eachIntentActionOpensItsScreenOrDialog() {
        val home = LoginFlow.toHome()
        // Delivers an action to the running Home through onNewIntent, so one Home instance handles
        // every action in turn; each name gets the same action prefix.
        fun open(action: String, extras: Bundle = Bundle()) =
            InstrumentationRegistry.getInstrumentation()
                .callActivityOnNewIntent(home, Intent("com.voxter.mobile.$action").putExtras(extras))
        // With no call in progress, the active call's notification leads to the missed calls.
        for (action in listOf("VIEW_CALL_LOGS", "VIEW_ACTIVE_CALL")) {
            // Moving to Keypad first means each action has to switch the screen to Recents rather
            // than find it already there.
            tab(home, R.id.keypad, KeypadFragment::class.java, "#")
            open(action)
            assertTrue(shows(home, RecentFragment::class.java, "Missed calls"))
        }
        open("VIEW_MSG_PREFERENCES")
        assertTrue(shows(home, NotificationsPreferencesFragment::class.java))
        open("VIEW_MESSAGING")
        assertTrue(shows(home, ThreadsFragmentV2::class.java))
        open("VIEW_MORE_TAB")
        assertTrue(shows(home, MoreFragmentV2::class.java, "Do Not Disturb"))
        open("VIEW_CHAT", Bundle().apply { putString("channel_id", "town-square") })
        assertTrue(shows(home, ChatThreadsFragment::class.java))
        open("VIEW_VOICEMAILS")
        assertTrue(shows(home, BoxesVoicemailsFragment::class.java, "Marco Diaz"))
        open("VIEW_INBOUND_FAX_ACTION")
        assertTrue(shows(home, FaxesBoxesFragment::class.java))
        // True once the latest dialog is showing and contains [text]; the latest dialog is read
        // again on each try.
        fun dialogShows(text: String) = AppStart.runUntil {
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { AppStart.visibleTexts(it.window!!.decorView) }?.contains(text) == true
        }
        // The call permission's explanation (its short form while only the phone permission is
        // missing).
        open("NEED_SHOW_CALL_PERMISSION_EXPLANATION")
        assertTrue(dialogShows(home.getString(R.string.PermissionsNeeded)))
        // The first dialog is dismissed and pending work gets a second under a condition that
        // never holds, so the dialog checked next is the new one.
        ShadowDialog.getLatestDialog().dismiss()
        AppStart.runUntil(1_000) { false }
        open("NEED_SHOW_BLUETOOTH_PERMISSION_EXPLANATION")
        assertTrue(dialogShows(home.getString(R.string.PermissionsBluetoothTitle)))
    }

    /** Chats opened by its intent leaves the Keypad tab highlighted; tapping Keypad shows the keypad. */
    @Test
    fun theHighlightedTabTappedOverAnIntentsScreenShowsItsScreen() {
        val home = LoginFlow.toHome()
        tab(home, R.id.keypad, KeypadFragment::class.java, "#")
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home,
            Intent("com.voxter.mobile.VIEW_CHAT").putExtra("channel_id", "town-square"))
        assertTrue(shows(home, ChatThreadsFragment::class.java))
        tab(home, R.id.keypad, KeypadFragment::class.java, "#")
    }

    @Test
    fun theMediaShortcutsShowTheServersCountsAndOpenTheirLists() {
        val home = LoginFlow.toHome()
        assertTrue(shows(home, RecentFragment::class.java))
        // Finds a shortcut inside the shown fragment's view each time it is called, so a rebuilt
        // view is not missed.
        val media = { id: Int -> screen(home)!!.requireView().findViewById<View>(id) }
        // The voicemail badge must show the server's count of new voicemails.
        val unread = ServerAccount.newVoicemails().toString()
        assertTrue(AppStart.runUntil { media(R.id.voicemail).findViewById<TextView>(R.id.badge_counter).let { it.isShown && it.text == unread } })
        // Each shortcut starts MediaActivity with its own fragment tag as an extra.
        for ((id, tag) in listOf(R.id.voicemail to MediaFragmentFactory.VOICEMAIL_TAG,
                R.id.recording to MediaFragmentFactory.RECORDINGS_TAG, R.id.faxes to MediaFragmentFactory.FAXES_TAG)) {
            assertTrue(AppStart.runUntil { media(id).isShown })
            media(id).findViewById<View>(R.id.badge_button).performClick()
            // Robolectric records started activities, so the one the tap started is read back
            // instead of launched.
            val started = shadowOf(home).nextStartedActivity
            assertEquals(MediaActivity::class.java.name, started.component!!.className)
            assertEquals(tag, started.getStringExtra(MediaActivity.EXTRA_FRAGMENT_TAG))
        }
    }

    /** The More screen's row that shows [text]. */
    private fun row(more: PreferenceFragmentCompat, text: String): View =
        (0 until more.listView.childCount).map { more.listView.getChildAt(it) }
            .first { AppStart.visibleTexts(it).contains(text) }

    /** Whether More's DND switch is on, and whether the DND bar shows. */
    private fun dnd(home: Activity): List<Boolean> = listOf(
        (screen(home) as MoreFragmentV2).findPreference<androidx.preference.SwitchPreference>("do_not_disturb_key")!!.isChecked,
        home.findViewById<View>(R.id.dnd_toolbar).isShown)

    @Test
    fun doNotDisturbFromMoreIsKeptByTheServerAndShownAtTheNextLogin() {
        // The finally turns DND off on the server so other tests start with it off.
        try {
            val home = LoginFlow.toHome()
            tab(home, R.id.more, MoreFragmentV2::class.java, "Do Not Disturb")
            // The pair is the More switch and the DND bar; both are off at first.
            assertEquals(listOf(false, false), dnd(home))
            row(screen(home) as MoreFragmentV2, "Do Not Disturb").performClick()
            // The tap reaches the server, which then holds DND on.
            assertTrue(AppStart.runUntil { ServerAccount.doNotDisturb() })
            assertTrue(AppStart.runUntil { dnd(home) == listOf(true, true) })
            // After a fresh login both come back on, taken from the server's value.
            LoginFlow.logOut()
            val again = LoginFlow.toHome()
            tab(again, R.id.more, MoreFragmentV2::class.java, "Do Not Disturb")
            assertTrue(AppStart.runUntil { dnd(again) == listOf(true, true) })
            // The bar leads to the More tab.
            again.findViewById<View>(R.id.dnd_toolbar).performClick()
            // The bar's tap starts an intent with the More tab's action.
            assertEquals("com.voxter.mobile.VIEW_MORE_TAB", shadowOf(again).nextStartedActivity.action)
        } finally {
            ServerAccount.setDoNotDisturb(false)
        }
    }

    /**
     * Makes the active network report [internet]: internet and validated capabilities when true,
     * none when false. It then sends the connectivity broadcast so the app checks again.
     */
    private fun network(internet: Boolean) {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (internet) {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        @Suppress("DEPRECATION")
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    @Test
    fun theConnectionBannerFollowsTheNetwork() {
        val home = LoginFlow.toHome()
        val banner = home.findViewById<View>(R.id.connection_layout)
        try {
            // The test starts online, so the banner is hidden.
            assertTrue(!banner.isShown)
            network(internet = false)
            assertTrue(AppStart.runUntil { banner.isShown })
            network(internet = true)
            assertTrue(AppStart.runUntil { !banner.isShown })
        } finally {
            // Restores the network for the next tests even on failure.
            network(internet = true)
        }
    }

    /** What the call manager broadcasts when an outgoing call of [minutes] ends. */
    private fun callEnds(minutes: Long) {
        // A disconnected outgoing call; its id uses the clock, which moves on with each call, so
        // every call gets its own id.
        val call = CallInfo().apply {
            setCallState(CallState.DISCONNECTED)
            setCallType(CallType.OUTGOING)
            setCallID("review-${SystemClock.elapsedRealtime()}")
        }
        // The connection time is taken before the clock moves ahead [minutes], so the broadcast
        // call lasted exactly that long: 3 gives a three-minute call.
        val connected = SystemClock.elapsedRealtime()
        ShadowSystemClock.advanceBy(Duration.ofMinutes(minutes))
        StateBroadcastHelper.broadcastCallStateIntent(RuntimeEnvironment.getApplication(),
            CallInfoContaiter(call).apply { connectionTime = connected })
        // Gives the broadcast 300 ms to be handled; the condition never holds.
        AppStart.runUntil(300) { false }
    }

    @Test
    fun afterFiveLongCallsTheReviewFallsBackToTheInAppOneWhichClosedStaysClosed() = LoginFlow.withFeature(Feature.APP_REVIEW) {
        val home = LoginFlow.toHome() as FragmentActivity
        // The in-app review fragment is found by its tag; null while it is not shown.
        val review = { home.supportFragmentManager.findFragmentByTag("review_internal_fragment_tag") }
        val accounts = ServiceManager.getInstance().getManager("account") as IAccountManager
        // The account's long-call count is saved here and put back at the end.
        val counted = accounts.currentAccount!!.ratingsCounter
        try {
            // Calls shorter than two minutes don't count.
            repeat(5) { callEnds(minutes = 1) }
            assertNull(review())
            // Five three-minute calls bring up the review as the in-app fragment.
            repeat(5) { callEnds(minutes = 3) }
            assertTrue(AppStart.runUntil { review()?.isVisible == true })
            (review()!!.requireView() as ViewGroup).children.first { (it as? Button)?.text == home.getString(R.string.Close) }.performClick()
            assertTrue(AppStart.runUntil { review() == null })
            // Home comes back to the front.
            AppStart.controllerOf(home).pause().stop().start().resume()
            // runUntil giving false means the review did not come back within three seconds.
            assertFalse(AppStart.runUntil(3_000) { review() != null })
        } finally {
            // The in-app review leaves the account's count of long calls where it stopped.
            accounts.updateAccount(accounts.currentAccount!!.apply { ratingsCounter = counted })
        }
    }
}
