package com.dortevik.mobile.v2.call

import android.view.View
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ICallManager
import com.dortevik.callmanager.CallState
import com.dortevik.callmanager.HoldState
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

/** A second call added from the call screen's actions, swapped with the first and merged with it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h800dp")
class MultipleCallsTest {
    private val callManager get() = ServiceManager.getInstance().getManager("call") as ICallManager

    @After
    fun logOut() = LoginFlow.logOut()

    private fun holdStates() = callManager.callSessionInfo.calls.map { callManager.getHoldState(it.callId) }

    @Test
    fun anAddedCallHoldsTheFirstSwapsWithItAndMergesWithIt() {
        val call = CallFlow.placeCall(CallFlow.toHome(), "6175550199")
        val first = callManager.activeCall!!.callId
        call.findViewById<View>(R.id.btn_call_actions).performClick()
        CallFlow.tapInDialog(R.id.option_new_call)
        CallFlow.dialInPicker(call, "102")
        // The first call waits on hold while the second connects.
        assertTrue(AppStart.runUntil {
            callManager.callSessionInfo.calls.size == 2 && callManager.activeCall?.callId != first &&
                callManager.activeCall?.callInfo?.callState == CallState.CONNECTED && callManager.getHoldState(first) == HoldState.HOLD
        })
        val second = callManager.activeCall!!.callId
        call.findViewById<View>(R.id.btn_swap).performClick()
        assertTrue(AppStart.runUntil { callManager.getHoldState(second) == HoldState.HOLD && callManager.getHoldState(first) == HoldState.UNHOLD })
        call.findViewById<View>(R.id.merge_calls_button).performClick()
        assertTrue(AppStart.runUntil {
            callManager.callSessionInfo.calls.all { it.mergedWithCallId != null } && holdStates().all { it == HoldState.UNHOLD }
        })
    }
}
