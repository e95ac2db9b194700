package com.dortevik.mobile.v2.call

import android.Manifest
import android.content.Intent
import android.telephony.TelephonyManager
import android.view.View
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ICallManager
import com.dortevik.host.AppStart
import com.dortevik.host.CallFlow
import com.dortevik.host.HostContacts
import com.dortevik.host.LoginFlow
import com.dortevik.mobile.R
import com.dortevik.stubs.server.ServerAccount
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * In the cellular calling mode a call is set up by the server and dialled over the phone's network;
 * the bridge call on the phone's line ends the app's pending one.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h800dp")
class CellularCallTest {
    @After
    fun logOut() = LoginFlow.logOut()

    private val app get() = RuntimeEnvironment.getApplication()
    private val callManager get() = ServiceManager.getInstance().getManager("call") as ICallManager

    /**
     * Signs in on a phone whose user chose the cellular calling mode (calls forwarded to the user's
     * cell phone), dials [number] on the keypad and goes on in the app's dialog once the server has
     * set the call up; runs [block] with the phone's contacts.
     */
    private fun dialCellular(number: String, block: (HostContacts) -> Unit) {
        val phone = HostContacts.install()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS)
        // The phone's device is made at its first sign-in; the mode chosen on it is taken at the next.
        CallFlow.toHome()
        LoginFlow.logOut()
        ServerAccount.keepingPhoneDevice(AppStart.PHONE_ID, "call_forward", "sip") {
            ServerAccount.patchPhoneDevice(AppStart.PHONE_ID, JsonParser.parseString("""{"call_forward": {"number": "+16175550188"},
                "sip": {"custom_sip_headers": {"in": {"X-Ooma-Cellular-Mode": "true"}, "out": {"X-Ooma-Cellular-Mode": "true"}}}}""").asJsonObject)
            CallFlow.dial(CallFlow.toHome(), number)
            val go = { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.circuit_switch_btn_continue) }
            assertTrue(AppStart.runUntil { go()?.isEnabled == true })
            go()!!.performClick()
            block(phone)
        }
    }

    @Test
    fun aCellularCallAsksTheServerAndDialsTheBridgeNumberUnderTheCalleesName() {
        val asked = ServerAccount.cellularCalls().size
        dialCellular("6175550142") { phone ->
            // The bridge number is dialled once its contact is written, in the background.
            var dial: Intent? = null
            assertTrue(AppStart.runUntil(60_000) {
                dial = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_CALL }
                dial != null
            })
            assertEquals("+16175550100", dial!!.data!!.schemeSpecificPart)
            val numbers = ServerAccount.cellularCalls().drop(asked).single()
                .getAsJsonObject("data").getAsJsonObject("cellular_call_numbers")
            assertEquals("+16175550100", numbers.get("bridge_number").asString)
            assertTrue(numbers.get("destination_number").asString.endsWith("6175550142"))
            // The phone's dialer shows the bridge number under the callee's name.
            assertEquals(listOf("+16175550100"), phone.contacts()["Marco Diaz cellular via Dortevik"])
        }
    }

    @Test
    fun theBridgeCallOnThePhonesLineEndsTheAppsPendingCellularCall() = dialCellular("6175550199") {
        assertTrue(callManager.hasActiveCall())
        // The phone's line goes off-hook with the bridge call.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "+16175550100")
        app.sendBroadcast(Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
            .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK))
        assertTrue(AppStart.runUntil { !callManager.hasActiveCall() })
    }
}
