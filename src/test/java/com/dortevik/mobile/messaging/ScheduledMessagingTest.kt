/*
 * Robolectric tests that drive the app's Messages screens and its bulk messaging repository
 * against the stub server, then check what the server holds. The conversations helper brings Home
 * to a non-empty conversation list, passing verification when it appears, and then hands Home to
 * the test. The act helper long-presses a scheduled message and runs one item of its action mode,
 * and screenOf finds the screen that act needs. The bulk test calls the repository directly, with
 * no screen involved.
 */
package com.dortevik.mobile.messaging

import android.app.Activity
import android.view.ActionMode
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.android.asl.appstate.featuretoggles.Feature
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.messaging.bulk.api.MessagingBulkWebApiRepositoryImpl
import com.dortevik.host.AppStart
import com.dortevik.host.LoginFlow
import com.dortevik.host.onMessagesTab
import com.dortevik.host.passVerification
import com.dortevik.host.rowShowing
import com.dortevik.host.showsScreen
import com.dortevik.host.shownScreen
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.messaging.v2.scheduledmessaglist.ScheduledThreadMessagesFragment
import com.dortevik.mobile.ui.messaging.v2.scheduledthreads.ScheduledThreadsFragment
import com.dortevik.mobile.ui.messaging.v2.threads.view.ThreadsFragmentV2
import com.dortevik.mobile.ui.messaging.verification.sendcode.view.VerificationSendCodeFragment
import com.dortevik.stubs.server.ServerMessaging
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Scheduled messages (their threads, scheduling, sending now) and bulk campaigns of the user's SMS box. */
@RunWith(RobolectricTestRunner::class)
class ScheduledMessagingTest {
    /**
     * Runs after every test, so the next test's login starts from a logged-out app.
     */
    @After
    fun logOut() = LoginFlow.logOut()

    /**
     * Collects the texts shown anywhere in the activity's window, not just in the current
     * fragment.
     */
    private fun texts(screen: Activity) = AppStart.visibleTexts(screen.window.decorView)

    /** Runs [block] with Home once the Messages tab lists the box's conversations (verified first). */
    private fun <T> conversations(block: (home: Activity) -> T): T = onMessagesTab { home ->
        val tabs = home.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // On each poll where neither the conversation list nor the verification screen is shown,
        // the Messages tab is selected again and the check is retried.
        assertTrue(AppStart.runUntil {
            (shownScreen(home) is ThreadsFragmentV2 || shownScreen(home) is VerificationSendCodeFragment).also { if (!it) tabs.selectedItemId = R.id.messages }
        })
        // The verification screen may come first, and the conversation list only opens after it is
        // passed.
        if (shownScreen(home) is VerificationSendCodeFragment) passVerification(home)
        // A missing list or adapter counts as zero rows, so this waits until at least one
        // conversation is loaded.
        assertTrue(AppStart.runUntil(60_000) { (home.findViewById<RecyclerView>(R.id.threads_list)?.adapter?.itemCount ?: 0) > 0 })
        block(home)
    }

    @Test
    fun theScheduleButtonShowsTheThreadsOfTheServersScheduledMessages() = LoginFlow.withFeature(Feature.SCHEDULED_MESSAGES) {
        conversations { home ->
            val button = home.findViewById<View>(R.id.schedule_msg)
            // The schedule button appears only later, so the test waits for it before clicking.
            assertTrue(AppStart.runUntil(30_000) { button.isShown })
            // The click goes to the inner badge button, not to the outer schedule_msg view.
            button.findViewById<View>(R.id.badge_button).performClick()
            // The visible texts are the failure message, so a wrong screen shows what was on it.
            assertTrue(texts(home).toString(), showsScreen(home, ScheduledThreadsFragment::class.java, "Reminder: your cleaning is on Friday at 3 pm."))
            assertTrue(texts(home).contains("Your X-ray report is on its way."))
        }
    }

    /** Long-presses the message showing [text] on [screen] and takes the action [item] of its action mode. */
    private fun act(screen: ScheduledThreadMessagesFragment, text: String, item: Int) {
        val list = screen.requireView().findViewById<RecyclerView>(R.id.messages_list)
        // rowShowing throws while no row shows the text, so this waits until the call succeeds.
        assertTrue(AppStart.runUntil { runCatching { rowShowing(list, text) }.isSuccess })
        var view: View = rowShowing(list, text)
        // Walks up from the text's view until some ancestor handles the long press, stopping below
        // the RecyclerView itself.
        while (!view.performLongClick() && view.parent is View && view.parent !is RecyclerView) view = view.parent as View
        // The fragment's private actionMode field is read by reflection, and it stays null until
        // the long press has started an action mode.
        val field = ScheduledThreadMessagesFragment::class.java.getDeclaredField("actionMode").apply { isAccessible = true }
        assertTrue(AppStart.runUntil { field.get(screen) != null })
        (field.get(screen) as ActionMode).menu.performIdentifierAction(item, 0)
    }

    @Test
    fun aMessageScheduledInAConversationIsKeptByTheServerAndSentNow() = LoginFlow.withFeature(Feature.SCHEDULED_MESSAGES) {
        ServerMessaging.keeping {
            conversations { home ->
                assertTrue(AppStart.runUntil(30_000) { texts(home).contains("Sent to your fax, 2 pages.") })
                rowShowing(home.findViewById(R.id.threads_list), "Sent to your fax, 2 pages.").performClick()
                val thread = LoginFlow.next(home)
                // Scheduled for the first time that the sheet offers.
                thread.findViewById<EditText>(R.id.compose_message_text).setText("Please bring your insurance card.")
                thread.findViewById<View>(R.id.schedule_btn).performClick()
                // The first time offered is picked in the schedule sheet, as it is for
                // rescheduling below.
                thread.findViewById<View>(R.id.attach_bottom_schedule_view).findViewById<View>(R.id.offered_1_time).performClick()
                // The server gets the message asynchronously, so the test waits for it before
                // reading its fields.
                assertTrue(AppStart.runUntil { ServerMessaging.scheduled().any { it.get("text").asString == "Please bring your insurance card." } })
                val scheduled = ServerMessaging.scheduled().first { it.get("text").asString == "Please bring your insurance card." }
                assertEquals("pending", scheduled.get("state").asString)
                // remoteNumber is a JSON array, and here it holds only the conversation's one
                // number.
                assertEquals(listOf("16175557201"), scheduled.getAsJsonArray("remoteNumber").map { it.asString })

                // The conversation's scheduled messages, the new one sent now.
                assertTrue(AppStart.runUntil { (screenOf(thread) != null).also { if (!it) thread.findViewById<View>(R.id.view_scheduled).performClick() } })
                // Keeps clicking view_scheduled until the scheduled screen exists, then waits for
                // both the new message and the server's seeded one to be listed.
                assertTrue(texts(thread).toString(), AppStart.runUntil { texts(thread).containsAll(listOf("Please bring your insurance card.", "Your X-ray report is on its way.")) })
                // The seeded one is moved to the first time offered.
                act(screenOf(thread)!!, "Your X-ray report is on its way.", R.id.action_reschedule)
                // The reschedule action opens a dialog, and the time is picked there rather than
                // in the thread's sheet.
                ShadowDialog.getLatestDialog().findViewById<View>(R.id.offered_1_time).performClick()
                // Done once the XRAY message's retry_after is no longer 259_200.
                assertTrue(AppStart.runUntil { ServerMessaging.scheduled().first { it.get("id").asString == XRAY }.get("retry_after").asLong != 259_200L })
                act(screenOf(thread)!!, "Please bring your insurance card.", R.id.action_send_now)
                // Ids are compared as JSON elements, and the wait ends when sending now has marked
                // the message completed.
                assertTrue(AppStart.runUntil { ServerMessaging.scheduled().first { it.get("id") == scheduled.get("id") }.get("state").asString == "completed" })
                // Some messages have no text or a JSON null text, and those are skipped.
                assertTrue(ServerMessaging.messages().any { it.get("text")?.takeIf { t -> !t.isJsonNull }?.asString == "Please bring your insurance card." })
                // A message that has been sent drops out of the scheduled list.
                assertTrue(AppStart.runUntil { !texts(thread).contains("Please bring your insurance card.") })
            }
        }
    }

    private companion object {
        /**
         * Server id of the scheduled message that the reschedule step checks.
         */
        const val XRAY = "5d000000000000000000000000000002"
    }

    /**
     * Looks only at the top-level fragments of the thread activity, and is null until the
     * scheduled screen is open.
     */
    private fun screenOf(thread: Activity) =
        (thread as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<ScheduledThreadMessagesFragment>().firstOrNull()

    @Test
    fun aBulkCampaignIsSentToEachNumberAndALaterOneIsStopped() = ServerMessaging.keeping {
        LoginFlow.toHome()
        // No screen reaches the bulk API: its repository is made as the app's ManagerFactory makes it.
        val bulk = MessagingBulkWebApiRepositoryImpl()
        val numbers = listOf("16175557201", "16175557410")
        // Campaign names differ by delay, and the cast throws if the call returns anything but a
        // success.
        fun create(delay: Long) = (bulk.createCampaign("c-$delay", "16175550101", numbers, "We are closed on Monday.", "Ada Morgan", "Holiday", delay)
            as Result.Success).data!!.campaignId
        val now = create(0)
        // Same recipients and text, but delayed, so it is still pending when it is cancelled.
        val later = create(86_400)
        // The campaign with no delay is already complete for both numbers.
        assertEquals(2L, (bulk.getCampaignSummary(now) as Result.Success).data!!.isCompleted)
        // The first number of each message with the campaign's text, sorted, must equal the two
        // recipients, so one message is sent per number.
        assertEquals(numbers, ServerMessaging.messages().filter { it.get("text")?.takeIf { t -> !t.isJsonNull }?.asString == "We are closed on Monday." }
            .map { it.getAsJsonArray("remoteNumbers")[0].asString }.sorted())
        assertTrue(bulk.cancelCampaign(later) is Result.Success)
        // Cancelling stops both of the later campaign's jobs, one per recipient.
        assertEquals(2L, (bulk.getCampaignSummary(later) as Result.Success).data!!.stoppedJobs)
        val campaigns = (bulk.getCampaigns("16175550101", null) as Result.Success).data!!
        // Only these two campaigns are compared, since the list may hold others for the same
        // number.
        assertEquals(mapOf(now to "completed", later to "stopped"), campaigns.filter { it.id in listOf(now, later) }.associate { it.id to it.status })
    }
}
