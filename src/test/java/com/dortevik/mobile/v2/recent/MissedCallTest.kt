package com.dortevik.mobile.v2.recent

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.telecom.TelecomManager
import com.dortevik.host.AppStart
import com.dortevik.host.CallFlow
import com.dortevik.host.LoginFlow
import com.dortevik.stubs.server.ServerAccount
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTelecomManager
import java.util.UUID

/**
 * A call announced by push that rings unanswered until its caller gives up posts the missed-call
 * notification, which opens Recents on its missed calls, listing the call.
 */
@RunWith(RobolectricTestRunner::class)
class MissedCallTest {
    @After
    fun logOut() = LoginFlow.logOut()

    @Test
    fun anUnansweredPushedCallIsNotifiedAndListedInTheMissedCalls() {
        CallFlow.toHome()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(TelecomManager::class.java)).setCallRequestMode(ShadowTelecomManager.CallRequestMode.MANUAL)
        val callId = UUID.randomUUID().toString()
        ServerAccount.addChannel(callId, "+16175550133", name = "Iris Vance")
        try {
            CallFlow.push(mapOf("body" to "call", "call-id" to callId, "caller-id-number" to "+16175550133", "caller-id-name" to "Iris Vance"))
            CallFlow.ringIncomingCall()
            // Nobody answers: the caller gives up once the call has rung its time.
            val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
            val caller = { text: CharSequence -> "Iris Vance" in text || text.filter(Char::isDigit).endsWith("6175550133") }
            val missed = { notifications.allNotifications.firstOrNull { n -> n.extras.getCharSequence(Notification.EXTRA_TEXT)?.let(caller) == true } }
            assertTrue(notifications.allNotifications.map { it.extras.getCharSequence(Notification.EXTRA_TEXT) }.toString(),
                AppStart.runUntil(45_000) { missed() != null })
            ServerAccount.hangUpUnanswered(callId)

            // The tap clears the app's task and starts the notification's screen, which opens Home's
            // Recents on its missed calls (the page that shows), listing the call.
            val tap = shadowOf(missed()!!.contentIntent).savedIntent
            AppStart.closeScreens()
            val start = Robolectric.buildActivity(Class.forName(tap.component!!.className).asSubclass(Activity::class.java), tap).setup()
            try {
                val home = LoginFlow.skipPermissions(LoginFlow.next(start.get()))
                assertTrue(AppStart.runUntil { RecentsScreen.rows(home, missed = true).any { it.endsWith("Iris Vance") } })
            } finally {
                start.close()
            }
        } finally {
            ServerAccount.removeChannel(callId)
            ServerAccount.deleteCallRecords(callId)
        }
    }
}
