/*
 * Drives the app under Robolectric to check call parking with CALL_PARKING on. One test parks a
 * placed call from the call actions dialog. The other two seed a call parked in slot 2 on the stub
 * server and look at it from Home's keypad. Sheet views are searched only in the latest dialog's
 * window. Tests that seed the server clear the slot in finally, so a failed assertion does not
 * leave the parked call behind for later tests.
 */
package com.dortevik.mobile.v2.call

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.dortevik.android.asl.appstate.featuretoggles.Feature
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ICallManager
import com.dortevik.host.AppStart
import com.dortevik.host.CallFlow
import com.dortevik.host.LoginFlow
import com.dortevik.mobile.R
import com.dortevik.stubs.server.ServerAccount
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The account's park (CALL_PARKING on for the tests): a connected call parked in a free slot; the
 * keypad's count of parked calls, and a parked call picked up from the keypad.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h800dp")
class CallParkTest {
    /**
     * Looked up on each access rather than stored, so every read gets whatever manager
     * ServiceManager holds at that moment, including after the log-out between tests.
     */
    private val callManager get() = ServiceManager.getInstance().getManager("call") as ICallManager

    /**
     * Runs after every test, passed or failed, so no signed-in session carries over into the next
     * test.
     */
    @After
    fun logOut() = LoginFlow.logOut()

    /** The views of the sheet shown last that show [text]. */
    private fun inSheet(text: String): List<View> = ShadowDialog.getLatestDialog()?.window?.decorView
        ?.let { root -> ArrayList<View>().also { root.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) } }
        .orEmpty().filter { it.isShown }

    /**
     * Narrows inSheet to the first Button, so a label that merely shows the same text does not
     * count; it is null until such a button is shown, which is what the wait below tests.
     */
    private fun slotButton(text: String): View? = inSheet(text).firstOrNull { it is Button }

    @Test
    fun aCallParkedInAFreeSlotLeavesThePhone() = LoginFlow.withFeature(Feature.CALL_PARKING) {
        // The returned call screen is where the actions button is found.
        val call = CallFlow.placeCall(CallFlow.toHome(), "6175550199")
        call.findViewById<View>(R.id.btn_call_actions).performClick()
        // Picking the park option opens the slot sheet; its button labelled 1 is the free slot
        // chosen below.
        CallFlow.tapInDialog(R.id.option_park)
        assertTrue(AppStart.runUntil { slotButton("1") != null })
        slotButton("1")!!.performClick()
        // Parking takes the call off the phone, so the test passes once the call manager reports
        // no active call.
        assertTrue(AppStart.runUntil { !callManager.hasActiveCall() })
    }

    @Test
    fun theKeypadCountsTheParkedCalls() = LoginFlow.withFeature(Feature.CALL_PARKING) {
        // Seeds a call parked in slot 2 before the keypad opens, so the park counter has exactly
        // one call to count.
        ServerAccount.parkCall(2, "+16175550142", "Dana Wells")
        try {
            val counter = CallFlow.openKeypad(CallFlow.toHome()).findViewById<TextView>(R.id.park_counter)
            // Both conditions must hold: the counter is shown and reads exactly 1, the single call
            // seeded above.
            assertTrue(AppStart.runUntil { counter.isShown && counter.text.toString() == "1" })
        } finally {
            // Runs even when the assertion fails, so the parked call does not carry over into
            // other tests.
            ServerAccount.unparkCall(2)
        }
    }

    @Test
    fun aParkedCallIsPickedUpFromTheKeypad() = LoginFlow.withFeature(Feature.CALL_PARKING) {
        ServerAccount.parkCall(2, "+16175550142", "Dana Wells")
        try {
            val park = CallFlow.openKeypad(CallFlow.toHome()).findViewById<View>(R.id.call_park)
            assertTrue(AppStart.runUntil { park.isShown })
            park.performClick()
            // The sheet opened by the park button lists the parked call by the caller name given
            // to parkCall.
            assertTrue(AppStart.runUntil { inSheet("Dana Wells").isNotEmpty() })
            inSheet("Dana Wells").first().performClick()
            // The slot's park code (the park prefix *3, then the slot) is dialled.
            val call = CallFlow.callScreen()
            // A text matching CallFlow.DURATION means the call is connected, so the remote number
            // is read only after the pickup.
            assertTrue(AppStart.runUntil { CallFlow.texts(call).any { CallFlow.DURATION.matches(it) } })
            // Slot 2 from parkCall gives *3 followed by 2, hence *32.
            assertEquals("*32", callManager.activeCall!!.callInfo.remoteNumber)
        } finally {
            ServerAccount.unparkCall(2)
        }
    }
}
