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

/** Calls that ring unanswered until their callers give up post the missed-call notification with their count. */
@RunWith(RobolectricTestRunner::class)
class MissedCallTest {
    @After
    fun logOut() = LoginFlow.logOut()

    @Test
    fun anUnansweredCallPostsTheMissedCallNotification() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(*PermissionsChecker.getVoipCallMandatoryPermissions(), android.Manifest.permission.POST_NOTIFICATIONS)
        LoginFlow.toHome()
        // The phone's SIP stack reports two incoming calls that ring and that their callers give up, as
        // SipService reports the states its native call manager gives (the push and Telecom steps
        // before them are the call area's).
        val report = { call: Int, state: CallState ->
            StateBroadcastHelper.broadcastCallStateIntent(app, CallInfoContaiter(CallInfo().apply {
                callID = "missed-call-test-$call"
                remoteNumber = "+16175550177"
                setCallType(CallType.INCOMING)
                setCallState(state)
            }).apply { remoteName = "Dr. Lena Brooks" })
        }
        for (call in 1..2) {
            report(call, CallState.CONNECTING)
            AppStart.runUntil(1_000) { false }
            report(call, CallState.DISCONNECTED)
        }
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val missed = { notifications.allNotifications.firstOrNull { n ->
            n.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() == "2 missed calls, the last from Dr. Lena Brooks" } }
        assertTrue(notifications.allNotifications.map { it.extras.keySet().associateWith { k -> it.extras.get(k) } }.toString(),
            AppStart.runUntil(45_000) { missed() != null })
    }
}
