package com.dortevik.mobile.v2.call

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ICallManager
import com.dortevik.host.AppStart
import com.dortevik.host.CallFlow
import com.dortevik.host.LoginFlow
import com.dortevik.mobile.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** An emergency number dialled on the keypad goes to the phone's dialer, and the app offers to call it itself. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h800dp")
class EmergencyCallTest {
    @After
    fun logOut() = LoginFlow.logOut()

    @Test
    fun anEmergencyNumberGoesToTheDialerAndTheAppOffersToCallItOnReturn() {
        val home = CallFlow.toHome()
        val keypad = CallFlow.openKeypad(home)
        CallFlow.press(keypad, "911")
        keypad.findViewById<View>(R.id.call_action_btn).performClick()
        assertTrue(AppStart.runUntil { shadowOf(home).peekNextStartedActivity()?.action == Intent.ACTION_DIAL })
        assertEquals("tel:911", shadowOf(home).nextStartedActivity.dataString)
        // The user comes back from the dialer without calling.
        AppStart.controllerOf(home).pause().resume()
        assertTrue(AppStart.runUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(AppStart.visibleTexts(dialog.window!!.decorView).contains("Call 911 through your mobile network?"))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val call = CallFlow.callScreen()
        assertTrue(AppStart.runUntil { CallFlow.texts(call).any { CallFlow.DURATION.matches(it) } })
        assertEquals("911", (ServiceManager.getInstance().getManager("call") as ICallManager).activeCall!!.callInfo.remoteNumber)
    }
}
