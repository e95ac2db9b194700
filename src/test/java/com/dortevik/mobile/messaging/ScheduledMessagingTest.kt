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
    @After
    fun logOut() = LoginFlow.logOut()

    private fun texts(screen: Activity) = AppStart.visibleTexts(screen.window.decorView)

    /** Runs [block] with Home once the Messages tab lists the box's conversations (verified first). */
    private fun <T> conversations(block: (home: Activity) -> T): T = onMessagesTab { home ->
        val tabs = home.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        assertTrue(AppStart.runUntil {
            (shownScreen(home) is ThreadsFragmentV2 || shownScreen(home) is VerificationSendCodeFragment).also { if (!it) tabs.selectedItemId = R.id.messages }
        })
        if (shownScreen(home) is VerificationSendCodeFragment) passVerification(home)
        assertTrue(AppStart.runUntil(60_000) { (home.findViewById<RecyclerView>(R.id.threads_list)?.adapter?.itemCount ?: 0) > 0 })
        block(home)
    }

    @Test
    fun theScheduleButtonShowsTheThreadsOfTheServersScheduledMessages() = LoginFlow.withFeature(Feature.SCHEDULED_MESSAGES) {
        conversations { home ->
            val button = home.findViewById<View>(R.id.schedule_msg)
            assertTrue(AppStart.runUntil(30_000) { button.isShown })
            button.findViewById<View>(R.id.badge_button).performClick()
            assertTrue(texts(home).toString(), showsScreen(home, ScheduledThreadsFragment::class.java, "Reminder: your cleaning is on Friday at 3 pm."))
            assertTrue(texts(home).contains("Your X-ray report is on its way."))
        }
    }
}
