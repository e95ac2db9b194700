package com.dortevik.mobile.v2.call

import android.view.View
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ICallManager
import com.dortevik.host.AppStart
import com.dortevik.host.CallFlow
import com.dortevik.host.LoginFlow
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.views.DialpadViewV2
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** A connected call handed on to another extension from the transfer dialog's keypad. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h800dp")
class CallTransferTest {
    private val callManager get() = ServiceManager.getInstance().getManager("call") as ICallManager

    @After
    fun logOut() = LoginFlow.logOut()

    @Test
    fun aBlindTransferToAnExtensionHandsTheCallOn() {
        val call = CallFlow.placeCall(CallFlow.toHome(), "6175550199")
        call.findViewById<View>(R.id.btn_transfer).performClick()
        assertTrue(AppStart.runUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.transfer_option_extension).performClick()
        assertTrue(AppStart.runUntil { call.findViewById<View>(R.id.fab)?.isShown == true })
        call.findViewById<View>(R.id.fab).performClick()
        assertTrue(AppStart.runUntil { call.findViewById<DialpadViewV2>(R.id.dialpad)?.isShown == true })
        CallFlow.press(call.findViewById(R.id.dialpad), "102")
        call.findViewById<View>(R.id.dial_btn).performClick()
        // The far end takes the transfer and the call leaves this phone.
        assertTrue(AppStart.runUntil { !callManager.hasActiveCall() })
    }
}
