package com.dortevik.mobile.v2.call

import android.app.NotificationManager
import android.telecom.TelecomManager
import android.view.View
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ICallManager
import com.dortevik.host.AppStart
import com.dortevik.host.CallFlow
import com.dortevik.host.LoginFlow
import com.dortevik.mobile.R
import com.dortevik.mobile.v2.call.callincoming.notification.IncomingCallNotificationActivity
import com.dortevik.stubs.server.ServerAccount
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowTelecomManager
import java.util.UUID

/** A call announced by push rings through Telecom to the incoming-call screen and is answered there. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h800dp")
class IncomingCallTest {
    private val callManager get() = ServiceManager.getInstance().getManager("call") as ICallManager

    @After
    fun logOut() = LoginFlow.logOut()

    @Test
    fun aPushedCallRingsOnItsScreenAndIsAnswered() {
        CallFlow.toHome()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(TelecomManager::class.java)).setCallRequestMode(ShadowTelecomManager.CallRequestMode.MANUAL)
        val callId = UUID.randomUUID().toString()
        ServerAccount.addChannel(callId, "+16175550142")
        try {
            CallFlow.push(mapOf("body" to "call", "call-id" to callId, "caller-id-number" to "+16175550142", "caller-id-name" to "Dana Wells"))
            CallFlow.ringIncomingCall()
            val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
            assertTrue(AppStart.runUntil { notifications.allNotifications.any { it.fullScreenIntent != null } })
            // The phone shows the notification's full-screen screen.
            val fullScreen = notifications.allNotifications.first { it.fullScreenIntent != null }.fullScreenIntent
            val ringing = AppStart.start(shadowOf(fullScreen).savedIntent).get()
            assertTrue(ringing is IncomingCallNotificationActivity)
            assertTrue(AppStart.runUntil { "Dana Wells" in CallFlow.texts(ringing) })
            ringing.findViewById<View>(R.id.incoming_call_accept_btn).performClick()
            assertTrue(AppStart.runUntil { callManager.activeCall?.callInfo?.callState == com.dortevik.callmanager.CallState.CONNECTED })
        } finally {
            ServerAccount.removeChannel(callId)
        }
    }
}
