package com.dortevik.mobile.v2.call

import android.view.View
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ICallManager
import com.dortevik.host.AppStart
import com.dortevik.host.CallFlow
import com.dortevik.host.LoginFlow
import com.dortevik.mobile.R
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** A connected call handed on to another extension from the transfer dialog: blind, and after consulting it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h800dp")
class CallTransferTest {
    private val callManager get() = ServiceManager.getInstance().getManager("call") as ICallManager

    @After
    fun logOut() = LoginFlow.logOut()

    /** Places a call and picks the transfer [option] for it, to extension 102 dialled in the picker. */
    private fun transferTo102(option: Int) {
        val call = CallFlow.placeCall(CallFlow.toHome(), "6175550199")
        call.findViewById<View>(R.id.btn_transfer).performClick()
        CallFlow.tapInDialog(option)
        CallFlow.dialInPicker(call, "102")
    }

    @Test
    fun aBlindTransferToAnExtensionHandsTheCallOn() {
        transferTo102(R.id.transfer_option_extension)
        // The far end takes the transfer and the call leaves this phone.
        assertTrue(AppStart.runUntil { !callManager.hasActiveCall() })
    }

    @Test
    fun anAttendedTransferHandsTheCallToTheConsultedExtension() {
        transferTo102(R.id.transfer_option_attended)
        // Once the consulted extension answers, the transfer can be completed.
        assertTrue(AppStart.runUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.attended_transfer_complete)?.isEnabled == true })
        CallFlow.tapInDialog(R.id.attended_transfer_complete)
        assertTrue(AppStart.runUntil { !callManager.hasActiveCall() })
    }
}
