/*
 * Walks one scenario through the call manager's call list. A first call is placed, and a second is
 * dialled from the actions dialog's new-call picker, then swapped with the first and merged with
 * it. A third call dialled from Home is refused. Each step is checked on the manager's hold states
 * and call list, except the refusal, which is checked by its toast.
 */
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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** A second call added from the call screen's actions, swapped with the first and merged with it; no third. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h800dp")
class MultipleCallsTest {
    private val callManager get() = ServiceManager.getInstance().getManager("call") as ICallManager

    @After
    fun logOut() = LoginFlow.logOut()

    /**
     * Hold state of every call in the session, in the order of the calls list.
     */
    private fun holdStates() = callManager.callSessionInfo.calls.map { callManager.getHoldState(it.callId) }

    @Test
    fun anAddedCallHoldsTheFirstSwapsWithItAndMergesWithItAndAThirdIsRefused() {
        val home = CallFlow.toHome()
        val call = CallFlow.placeCall(home, "6175550199")
        // The first call's id, kept to tell it apart from the second once the active call changes.
        val first = callManager.activeCall!!.callId
        call.findViewById<View>(R.id.btn_call_actions).performClick()
        CallFlow.tapInDialog(R.id.option_new_call)
        CallFlow.dialInPicker(call, "102")
        // The first call waits on hold while the second connects.
        assertTrue(AppStart.runUntil {
            // All of these must hold at once: two calls, a new active call that is connected, and
            // the first call on hold.
            callManager.callSessionInfo.calls.size == 2 && callManager.activeCall?.callId != first &&
                callManager.activeCall?.callInfo?.callState == CallState.CONNECTED && callManager.getHoldState(first) == HoldState.HOLD
        })
        val second = callManager.activeCall!!.callId
        call.findViewById<View>(R.id.btn_swap).performClick()
        // Swapping reverses the two: the second goes on hold and the first resumes.
        assertTrue(AppStart.runUntil { callManager.getHoldState(second) == HoldState.HOLD && callManager.getHoldState(first) == HoldState.UNHOLD })
        call.findViewById<View>(R.id.merge_calls_button).performClick()
        assertTrue(AppStart.runUntil {
            // Merged means every call has a mergedWithCallId and none is left on hold.
            callManager.callSessionInfo.calls.all { it.mergedWithCallId != null } && holdStates().all { it == HoldState.UNHOLD }
        })
        // Two calls are the most: a third dialled on Home's keypad gets the app's message.
        CallFlow.dial(home, "6175550177")
        assertTrue(AppStart.runUntil { ShadowToast.getTextOfLatestToast() == "You can have at most 2 calls at the same time." })
        // The refused third call adds nothing to the list, which stays at two.
        assertEquals(2, callManager.callSessionInfo.calls.size)
    }
}
