/*
 * Exercises the Voicemail tab under Robolectric against the stub server. It covers listing the
 * user's box, marking, deleting and recovering messages, switching to a shared box, playing a
 * message, and the notification that a waiting-message push posts. openVoicemails logs in, selects
 * the tab and waits for a known caller. act then reaches the list fragment's selection mode
 * through reflection to trigger its menu actions. Tests that change messages run inside
 * ServerMedia.keepingVoicemails and check the outcome through ServerMedia.folders, which maps each
 * caller in a box to a folder name.
 */
package com.dortevik.mobile.ui.voicemails

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.view.ActionMode
import android.view.View
import androidx.appcompat.widget.ListPopupWindow
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.dortevik.android.asl.appstate.featuretoggles.Feature
import com.dortevik.android.asl.push.firebase.FirebaseMessageService
import com.dortevik.host.AppStart
import com.dortevik.host.LoginFlow
import com.dortevik.host.playUntilStarted
import com.dortevik.host.rowShowing
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.voicemails.list.view.AbsVoicemailsFragment
import com.dortevik.mobile.ui.voicemails.list.view.BoxesVoicemailsFragment
import com.dortevik.mobile.ui.voicemails.player.VoicemailPlayerFragment
import com.dortevik.mobile.ui.views.boxselection.BoxesAdapter
import com.dortevik.stubs.server.ServerMedia
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.messaging.RemoteMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The Voicemail tab: the user's boxes, the messages of each, and the actions on them. */
@RunWith(RobolectricTestRunner::class)
class VoicemailsTest {
    /**
     * Runs after every test, pass or fail, so no login carries into the next test.
     */
    @After
    fun logOut() = LoginFlow.logOut()

    private fun texts(home: Activity) = AppStart.visibleTexts(home.window.decorView)

    /**
     * The tab's fragment is the nav host's primary navigation fragment; the cast throws if another
     * destination is showing.
     */
    private fun boxes(home: Activity): BoxesVoicemailsFragment {
        val host = (home as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment as BoxesVoicemailsFragment
    }

    /**
     * The message list sits inside the boxes fragment's voicemails_container and can change with
     * the tab or box, so callers look it up again each time.
     */
    private fun inbox(home: Activity) = boxes(home).childFragmentManager.findFragmentById(R.id.voicemails_container) as AbsVoicemailsFragment

    /** Home's Voicemail tab, once the messages of the user's own box show. */
    private fun openVoicemails(): Activity {
        val home = LoginFlow.toHome()
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.voicemail
        check(AppStart.runUntil { "Dr. Lena Brooks" in texts(home) }) { texts(home).toString() }
        return home
    }

    /** Selects the row of [caller] with a long press and takes the action [actionId] of the selection. */
    private fun act(home: Activity, caller: String, actionId: Int) {
        // A long press on the caller's row starts selection with that row selected.
        rowShowing(home.window.decorView, caller).performLongClick()
        val list = inbox(home)
        // actionMode is private, so it is read through reflection; it is null until selection mode
        // starts, and the wait below polls for that.
        val modeField = AbsVoicemailsFragment::class.java.getDeclaredField("actionMode").apply { isAccessible = true }
        check(AppStart.runUntil(5_000) { modeField.get(list) != null }) { "no selection mode" }
        val mode = modeField.get(list) as ActionMode
        // Calls the fragment's callback with the mode's own menu item, as a tap on the action
        // would.
        list.onActionItemClicked(mode, mode.menu.findItem(actionId))
    }

    @Test
    fun theTabShowsTheUsersBoxWithItsMessages() {
        val home = openVoicemails()
        val texts = texts(home)
        assertTrue(texts.containsAll(listOf("101 Ada Morgan", "Dr. Lena Brooks", "Marco Diaz")))
        // The shared box's message is not in the user's box.
        assertFalse("Northside Labs" in texts)
    }

    @Test
    fun markingAndDeletingAreKeptByTheServer() = ServerMedia.keepingVoicemails {
        val home = openVoicemails()
        // Mark toggles: the first press moves the message from new to saved, and the second moves
        // it back to new.
        act(home, "Dr. Lena Brooks", R.id.action_mark)
        assertTrue(AppStart.runUntil { ServerMedia.folders("101 Ada Morgan")["Dr. Lena Brooks"] == "saved" })
        act(home, "Dr. Lena Brooks", R.id.action_mark)
        assertTrue(AppStart.runUntil { ServerMedia.folders("101 Ada Morgan")["Dr. Lena Brooks"] == "new" })
        act(home, "Marco Diaz", R.id.action_delete)
        assertTrue(AppStart.runUntil { ServerMedia.folders("101 Ada Morgan")["Marco Diaz"] == "deleted" })
        // The row must also leave the list on screen, not only the server's folder.
        assertTrue(AppStart.runUntil { "Marco Diaz" !in texts(home) })
        // On reload the list is the server's.
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.keypad
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.voicemail
        assertTrue(AppStart.runUntil { "Dr. Lena Brooks" in texts(home) })
        assertEquals(false, "Marco Diaz" in texts(home))
    }

    @Test
    fun aDeletedMessageIsRecoveredFromTheDeletedTab() = ServerMedia.keepingVoicemails {
        val home = openVoicemails()
        // As the steps below use them, tab 1 lists deleted messages and tab 0 the inbox.
        val tabs = home.findViewById<TabLayout>(R.id.voicemails_tabs)
        act(home, "Marco Diaz", R.id.action_delete)
        check(AppStart.runUntil { ServerMedia.folders("101 Ada Morgan")["Marco Diaz"] == "deleted" })
        tabs.getTabAt(1)!!.select()
        check(AppStart.runUntil { "Marco Diaz" in texts(home) }) { texts(home).toString() }
        act(home, "Marco Diaz", R.id.action_recover)
        // Recovering files the message as saved, which takes it off the deleted tab.
        assertTrue(AppStart.runUntil { ServerMedia.folders("101 Ada Morgan")["Marco Diaz"] == "saved" })
        assertTrue(AppStart.runUntil { "Marco Diaz" !in texts(home) })
        // Back in the inbox, the message is there again.
        tabs.getTabAt(0)!!.select()
        assertTrue(AppStart.runUntil { "Marco Diaz" in texts(home) })
    }

    @Test
    fun theSharedBoxShowsItsMessages() = LoginFlow.withFeature(Feature.VMBOXES_V2) {
        val home = openVoicemails()
        // With several boxes, the box on top opens the list of them.
        val popup = BoxesVoicemailsFragment::class.java.getDeclaredField("boxesPopupWindow")
            .apply { isAccessible = true }.get(boxes(home)) as ListPopupWindow
        // The tap is repeated on each poll until the popup is showing.
        check(AppStart.runUntil { home.findViewById<View>(R.id.box_selector).performClick(); popup.isShowing })
        val adapter = popup.listView!!.adapter as BoxesAdapter
        // Clicks the adapter position whose box is named Main office; first throws
        // NoSuchElementException if no box has that name.
        popup.performItemClick((0 until adapter.count).first { adapter.getItem(it).name == "Main office" })
        assertTrue(texts(home).toString(), AppStart.runUntil { texts(home).containsAll(listOf("Northside Labs", "Bayview Pharmacy")) })
        assertFalse("Dr. Lena Brooks" in texts(home))
    }

    @Test
    fun aMessagePlaysInItsPlayerAndIsMarkedHeardOnTheServer() = ServerMedia.keepingVoicemails {
        val home = openVoicemails()
        rowShowing(home.window.decorView, "Dr. Lena Brooks").performClick()
        val list = inbox(home)
        // A tap on the row opens the player as a dialog fragment in the list's child manager under
        // VoicemailPlayerFragment.TAG.
        check(AppStart.runUntil { list.childFragmentManager.findFragmentByTag(VoicemailPlayerFragment.TAG) != null })
        val dialog = (list.childFragmentManager.findFragmentByTag(VoicemailPlayerFragment.TAG) as VoicemailPlayerFragment).requireDialog()
        // Reads the dialog's own window, which the activity's texts do not cover, afresh on each
        // call.
        val shown = { AppStart.visibleTexts(dialog.window!!.decorView) }
        assertTrue(shown().toString(), AppStart.runUntil { "Dr. Lena Brooks" in shown() })
        // The served audio is 14 s long, as the message is; played, the message is heard.
        assertTrue(shown().toString(), AppStart.runUntil { "00:14" in shown() })
        assertTrue(playUntilStarted(dialog.findViewById(R.id.play_button)))
        // Playing moves the message from new to saved on the server.
        assertTrue(AppStart.runUntil { ServerMedia.folders("101 Ada Morgan")["Dr. Lena Brooks"] == "saved" })
        dialog.findViewById<View>(R.id.close_button).performClick()
    }

    @Test
    fun aVoicemailWaitingPushPostsTheNotificationThatDismissingCancels() = ServerMedia.keepingVoicemails {
        LoginFlow.toHome()
        // Leaves a message from Harbor Lab in the box on the server before the push arrives.
        ServerMedia.leaveMessage("101 Ada Morgan", "Harbor Lab")
        // The push service hands the MWI push to the app, as Firebase does.
        Robolectric.buildService(FirebaseMessageService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("mwi").addData("category", "mwi").addData("local_number", "101").build())
        val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        // Finds the notification by its exact text, so it returns null both before posting and
        // after cancelling.
        val posted = { shadowOf(manager).allNotifications.firstOrNull {
            it.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() == "101 Ada Morgan (2)" } }
        assertTrue(AppStart.runUntil { posted() != null })
        // Sending the delete intent is what a dismissal fires; the app's handling of it must
        // remove the notification for the wait below to pass.
        posted()!!.deleteIntent.send()
        assertTrue(AppStart.runUntil { posted() == null })
    }
}
