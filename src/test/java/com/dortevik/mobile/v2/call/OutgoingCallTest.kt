/*
 * Covers a call dialled on Home's keypad from start to end. It checks the call screen's texts
 * while dialling and once connected, and the keypad's saved state afterwards. It also checks the
 * end button, the app-review counter after a two-minute call and the message for a number too
 * short to dial. Tests read both the call screen and the call manager, so a call must show on
 * screen and also exist in the manager.
 */
package com.dortevik.mobile.v2.call

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.appstate.featuretoggles.Feature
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** A call placed from the keypad, through Telecom and the call manager, to the call screen, and its end. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h800dp")
class OutgoingCallTest {
    private val callManager get() = ServiceManager.getInstance().getManager("call") as ICallManager

    @After
    fun logOut() = LoginFlow.logOut()

    @Test
    fun aNumberDialledOnTheKeypadIsCalledAndConnects() {
        val home = CallFlow.toHome()
        val keypad = CallFlow.dial(home, "6175550199")
        val call = CallFlow.callScreen()
        // The screen returned by callScreen must be this package's CallActivity.
        assertTrue(call is CallActivity)
        // Dialling, then the far end answers and the duration ticks.
        assertTrue(AppStart.runUntil { "Placing your call…" in CallFlow.texts(call) || CallFlow.texts(call).any { CallFlow.DURATION.matches(it) } })
        assertTrue(AppStart.runUntil { CallFlow.texts(call).any { CallFlow.DURATION.matches(it) } })
        // The number may show fully formatted or only with its last digits, so either form passes.
        assertTrue(CallFlow.texts(call).contains("(617) 555-0199") || CallFlow.texts(call).any { it.contains("555-0199") })
        assertTrue(callManager.hasActiveCall())
        // Once the call has started, the keypad does not keep the number for a later restore.
        AppStart.controllerOf(home).saveInstanceState(Bundle())
        assertEquals("", keypad.findViewById<TextView>(R.id.number_txt).text.toString())
    }

    @Test
    fun theEndButtonHangsUpAndClosesTheCallScreen() {
        val call = CallFlow.placeCall(CallFlow.toHome(), "6175550199")
        call.findViewById<View>(R.id.outgoing_active_call_end_button).performClick()
        assertTrue(AppStart.runUntil { !callManager.hasActiveCall() })
        // Hanging up must also finish the call screen's activity.
        assertTrue(AppStart.runUntil { call.isFinishing })
    }

    @Test
    fun anEndedCallOfTwoMinutesCountsForTheAppReview() = LoginFlow.withFeature(Feature.APP_REVIEW) {
        val call = CallFlow.placeCall(CallFlow.toHome(), "6175550199")
        val accountManager = ServiceManager.getInstance().getManager("account") as IAccountManager
        // Read before the call ends, so the test can check that the counter grew by exactly one.
        val before = accountManager.currentAccount!!.ratingsCounter
        // Advances the main looper by two minutes of Robolectric time, so the call lasts two
        // minutes before the end button is pressed.
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES)
        call.findViewById<View>(R.id.outgoing_active_call_end_button).performClick()
        assertTrue(AppStart.runUntil { accountManager.currentAccount!!.ratingsCounter == before + 1 })
    }

    @Test
    fun aShortNumberGetsTheAppsMessage() {
        // A two-digit number, short enough for the app to refuse rather than dial.
        CallFlow.dial(CallFlow.toHome(), "12")
        assertTrue(AppStart.runUntil { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true })
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        // The dialog's visible texts must include the too-short message.
        assertTrue(AppStart.visibleTexts(dialog.window!!.decorView).contains("The number is too short to call."))
        // No call is placed for the refused number.
        assertEquals(false, callManager.hasActiveCall())
    }
}
