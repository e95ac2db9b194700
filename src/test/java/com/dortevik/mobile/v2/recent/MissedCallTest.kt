package com.dortevik.mobile.v2.recent

import android.app.Notification
import android.app.NotificationManager
import com.dortevik.android.asl.sip.StateBroadcastHelper
import com.dortevik.android.asl.sip.models.CallInfoContaiter
import com.dortevik.call.CallInfo
import com.dortevik.callmanager.CallState
import com.dortevik.callmanager.CallType
import com.dortevik.android.asl.utils.PermissionsChecker
import com.dortevik.host.AppStart
import com.dortevik.host.LoginFlow
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A call that rings unanswered until its caller gives up posts the missed-call notification. */
@RunWith(RobolectricTestRunner::class)
class MissedCallTest {
    @After
    fun logOut() = LoginFlow.logOut()

    @Test
    fun anUnansweredCallPostsTheMissedCallNotification() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(*PermissionsChecker.getVoipCallMandatoryPermissions(), android.Manifest.permission.POST_NOTIFICATIONS)
        LoginFlow.toHome()
        // The phone's SIP stack reports an incoming call that rings and that its caller gives up, as
        // SipService reports the states its native call manager gives (the push and Telecom steps
        // before them are the call area's).
        val report = { state: CallState ->
            StateBroadcastHelper.broadcastCallStateIntent(app, CallInfoContaiter(CallInfo().apply {
                callID = "missed-call-test-1"
                remoteNumber = "+16175550177"
                setCallType(CallType.INCOMING)
                setCallState(state)
            }).apply { remoteName = "Dr. Lena Brooks" })
        }
        report(CallState.CONNECTING)
        AppStart.runUntil(1_000) { false }
        report(CallState.DISCONNECTED)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val missed = { notifications.allNotifications.firstOrNull { n ->
            n.extras.getCharSequence(Notification.EXTRA_TEXT)?.contains("Dr. Lena Brooks") == true } }
        assertTrue(notifications.allNotifications.map { it.extras.keySet().associateWith { k -> it.extras.get(k) } }.toString(),
            AppStart.runUntil(45_000) { missed() != null })
    }
}
