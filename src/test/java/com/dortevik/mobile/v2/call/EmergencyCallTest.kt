package com.dortevik.mobile.v2.call

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ICallManager
import com.dortevik.host.AppStart
import com.dortevik.host.CallFlow
import com.dortevik.host.LoginFlow
import com.dortevik.mobile.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** An emergency number dialled on the keypad goes to the phone's dialer, and the app offers to call it itself. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h800dp")
class EmergencyCallTest {
    @After
    fun logOut() = LoginFlow.logOut()

    /** The app's offer to make the emergency call itself, when it shows. */
    private fun offer(): AlertDialog? = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf {
        it.isShowing && "Call 911 through your mobile network?" in AppStart.visibleTexts(it.window!!.decorView)
    }

    /** Dials 911 on Home's keypad, which hands it to the phone's dialer; returns the keypad. */
    private fun dialEmergency(home: Activity): View = CallFlow.dial(home, "911").also {
        assertTrue(AppStart.runUntil { shadowOf(home).peekNextStartedActivity()?.action == Intent.ACTION_DIAL })
        assertEquals("tel:911", shadowOf(home).nextStartedActivity.dataString)
    }

    @Test
    fun anEmergencyNumberGoesToTheDialerAndTheAppOffersToCallItOnReturn() {
        val home = CallFlow.toHome()
        dialEmergency(home)
        // The user comes back from the dialer without calling.
        AppStart.controllerOf(home).pause().resume()
        assertTrue(AppStart.runUntil { offer() != null })
        offer()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val call = CallFlow.callScreen()
        assertTrue(AppStart.runUntil { CallFlow.texts(call).any { CallFlow.DURATION.matches(it) } })
        assertEquals("911", (ServiceManager.getInstance().getManager("call") as ICallManager).activeCall!!.callInfo.remoteNumber)
        // The call shows the number as dialled.
        assertTrue("911" in CallFlow.texts(call))
    }

    @Test
    fun aCellularCallPlacedInTheDialerClearsTheEmergencyNumber() {
        val home = CallFlow.toHome()
        val keypad = dialEmergency(home)
        // The user calls in the phone's dialer: the phone goes off-hook and says so.
        val app = RuntimeEnvironment.getApplication()
        shadowOf(home.getSystemService(TelephonyManager::class.java)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "911")
        app.sendBroadcast(Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
            .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK))
        assertTrue(AppStart.runUntil { keypad.findViewById<TextView>(R.id.number_txt).text.isEmpty() })
        // Back in the app, nothing is offered: the call was made.
        AppStart.controllerOf(home).pause().resume()
        assertFalse(AppStart.runUntil(2_000) { offer() != null })
    }
}
