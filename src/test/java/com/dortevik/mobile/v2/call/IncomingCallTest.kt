/*
 * Rings an incoming call the way the system would. The ringing helper sets Telecom's call request
 * mode to manual and registers the call as a channel on the stub server. It then sends a push
 * carrying the call id and caller, rings the call through CallFlow and waits for a notification
 * with a full-screen intent. Each test acts on that ringing call through the notification's
 * Decline broadcast, the full-screen screen's volume key or its accept button. The channel is
 * removed in finally whatever the outcome.
 */
package com.dortevik.mobile.v2.call

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Vibrator
import android.telecom.TelecomManager
import android.view.KeyEvent
import android.view.View
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ICallManager
import com.dortevik.android.asl.sip.CallNotificationController
import com.dortevik.callmanager.CallState
import com.dortevik.host.AppStart
import com.dortevik.host.CallFlow
import com.dortevik.host.LoginFlow
import com.dortevik.mobile.R
import com.dortevik.mobile.v2.call.callincoming.notification.IncomingCallNotificationActivity
import com.dortevik.stubs.server.ServerAccount
import org.junit.After
import org.junit.Assert.assertFalse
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

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Shadow of the system NotificationManager, read anew on each access, used to find the ringing
     * call's full-screen notification.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /** Logs in, and rings a call from Dana Wells announced by push; runs [block] with its call id. */
    private fun ringing(block: (String) -> Unit) {
        CallFlow.toHome()
        // Set before the push, so the request Telecom receives is held rather than handled
        // automatically; ringIncomingCall is what the helper calls next.
        shadowOf(app.getSystemService(TelecomManager::class.java)).setCallRequestMode(ShadowTelecomManager.CallRequestMode.MANUAL)
        // One random id serves as both the server channel and the push's call-id, so the call
        // manager can later be queried by it.
        val callId = UUID.randomUUID().toString()
        ServerAccount.addChannel(callId, "+16175550142")
        try {
            CallFlow.push(mapOf("body" to "call", "call-id" to callId, "caller-id-number" to "+16175550142", "caller-id-name" to "Dana Wells"))
            CallFlow.ringIncomingCall()
            // A notification with a full-screen intent marks the ringing call; every test waits
            // for it before acting.
            assertTrue(AppStart.runUntil { notifications.allNotifications.any { it.fullScreenIntent != null } })
            block(callId)
        } finally {
            ServerAccount.removeChannel(callId)
        }
    }

    /**
     * The PendingIntent is rebuilt with the same request code (the action's hashCode), action and
     * package. With FLAG_NO_CREATE it is null unless a matching one exists, so the !! fails the
     * test if the notification never registered it.
     */
    @Test
    fun declineInTheNotificationEndsTheRingingCall() = ringing { callId ->
        // The system sends the intent of the notification's Decline button.
        PendingIntent.getBroadcast(app, CallNotificationController.ACTION_CALL_NOTIFICATION_DECLINE_INCOMING_BTN.hashCode(),
            Intent(CallNotificationController.ACTION_CALL_NOTIFICATION_DECLINE_INCOMING_BTN).setPackage(app.packageName),
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE)!!.send()
        // Declining must drop the call from the manager by id and leave no active call.
        assertTrue(AppStart.runUntil { callManager.getCallById(callId) == null && !callManager.hasActiveCall() })
        // The full-screen notification must be gone as well.
        assertTrue(AppStart.runUntil { notifications.allNotifications.none { it.fullScreenIntent != null } })
    }

    /** The screen of the ringing call, as the phone shows the notification's full-screen intent. */
    private fun ringingScreen() = AppStart.start(shadowOf(notifications.allNotifications.first { it.fullScreenIntent != null }
        .fullScreenIntent).savedIntent).get()

    @Test
    fun aVolumeKeyOnTheRingingScreenSilencesTheRinger() = ringing {
        val vibrator = shadowOf(app.getSystemService(Vibrator::class.java))
        // Precondition: the ringer is vibrating before the key press.
        assertTrue(AppStart.runUntil { vibrator.isVibrating })
        val ringing = ringingScreen()
        // Only a key-down event is sent, and it alone must silence the ringer.
        ringing.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN))
        // Checked straight after dispatch without waiting, so silencing must happen within the key
        // handling.
        assertTrue(vibrator.isCancelled)
        assertFalse(vibrator.isVibrating)
    }

    @Test
    fun aPushedCallRingsOnItsScreenAndIsAnswered() = ringing {
        val ringing = ringingScreen()
        // The full-screen intent must open the incoming-call activity, not another screen.
        assertTrue(ringing is IncomingCallNotificationActivity)
        assertTrue(AppStart.runUntil { "Dana Wells" in CallFlow.texts(ringing) })
        ringing.findViewById<View>(R.id.incoming_call_accept_btn).performClick()
        // The answer succeeds once the manager's active call reaches CONNECTED.
        assertTrue(AppStart.runUntil { callManager.activeCall?.callInfo?.callState == CallState.CONNECTED })
    }
}
