/*
 * Places an outgoing call from Home in each test and works the call screen's buttons. Each test
 * checks the view state (selected, enabled, drawable, shown texts) and, where it applies, the call
 * manager's own record of the call (audio route, hold state). The recording and flip tests
 * register a channel on the stub server under the call's SIP Call-ID and remove it in finally.
 * Flip is then tried a second time after removal to reach its failure dialog.
 */
package com.dortevik.mobile.v2.call

import android.view.View
import android.widget.ImageView
import com.dortevik.android.asl.managers.audio.AudioRoute
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ICallManager
import com.dortevik.callmanager.HoldState
import com.dortevik.host.AppStart
import com.dortevik.host.CallFlow
import com.dortevik.host.LoginFlow
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.views.InCallDialpadView
import com.dortevik.stubs.server.ServerAccount
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.util.UUID

/** The call screen's controls on a connected call: mute, hold and the keypad's tones. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h800dp")
class InCallControlsTest {
    private val callManager get() = ServiceManager.getInstance().getManager("call") as ICallManager

    @After
    fun logOut() = LoginFlow.logOut()

    @Test
    fun muteSilencesTheMicrophoneAndUnmuteBringsItBack() {
        val call = CallFlow.placeCall(CallFlow.toHome(), "6175550199")
        val mute = call.findViewById<View>(R.id.btn_mute)
        mute.performClick()
        // The mute button shows its state through isSelected; the second click must clear it
        // again.
        assertTrue(AppStart.runUntil { mute.isSelected })
        mute.performClick()
        assertTrue(AppStart.runUntil { !mute.isSelected })
    }

    @Test
    fun theAudioButtonSwitchesBetweenEarpieceAndSpeaker() {
        val call = CallFlow.placeCall(CallFlow.toHome(), "6175550199")
        val audio = call.findViewById<ImageView>(R.id.btn_audio)
        audio.performClick()
        // Both the manager's route and the button's icon are checked, so a change to only one of
        // them fails the test.
        assertTrue(AppStart.runUntil { callManager.getAudioRoute() == AudioRoute.ROUTE_SPEAKER })
        assertTrue(AppStart.runUntil { shadowOf(audio.drawable).createdFromResId == R.drawable.ic_audio_output_speaker })
        audio.performClick()
        // A second tap goes back to the earpiece and the icon returns to the phone drawable.
        assertTrue(AppStart.runUntil { callManager.getAudioRoute() == AudioRoute.ROUTE_EARPIECE })
        assertTrue(AppStart.runUntil { shadowOf(audio.drawable).createdFromResId == R.drawable.ic_audio_output_phone })
    }

    @Test
    fun holdPutsTheCallOnHoldAndResumesIt() {
        val call = CallFlow.placeCall(CallFlow.toHome(), "6175550199")
        val hold = call.findViewById<View>(R.id.btn_hold)
        // Captured before holding, since hold state is queried by call id.
        val callId = callManager.activeCall!!.callId
        hold.performClick()
        // Waits for both the On hold label and the selected button before reading the manager's
        // hold state.
        assertTrue(AppStart.runUntil { "On hold" in CallFlow.texts(call) && hold.isSelected })
        assertEquals(HoldState.HOLD, callManager.getHoldState(callId))
        hold.performClick()
        assertTrue(AppStart.runUntil { callManager.getHoldState(callId) == HoldState.UNHOLD })
        // After resuming, the duration text comes back and the button is unselected and enabled
        // again.
        assertTrue(AppStart.runUntil { CallFlow.texts(call).any { CallFlow.DURATION.matches(it) } && !hold.isSelected && hold.isEnabled })
    }

    @Test
    fun theKeypadSendsTonesOnTheCall() {
        val call = CallFlow.placeCall(CallFlow.toHome(), "6175550199")
        call.findViewById<View>(R.id.btn_dialpad).performClick()
        val keypad = call.findViewById<InCallDialpadView>(R.id.outgoing_active_call_keypad_view)
        // The keypad is checked only for being shown after the dialpad button is pressed.
        assertTrue(AppStart.runUntil { keypad.isShown })
        CallFlow.press(keypad, "1#")
        // The pressed keys must appear together as the single text 1# on the call screen.
        assertTrue(AppStart.runUntil { "1#" in CallFlow.texts(call) })
    }

    @Test
    fun recordingFromTheActionsRecordsTheCallOnTheServer() {
        val call = CallFlow.placeCall(CallFlow.toHome(), "6175550199")
        val callId = callManager.activeCall!!.callId
        // The switch lists the call by the SIP Call-ID that the phone sent.
        val channel = UUID.randomUUID().toString()
        // getSipCallId must be non-null here; a fresh random channel id is used on each run.
        ServerAccount.addChannel(channel, "6175550199", callManager.getSipCallId(callId)!!)
        try {
            call.findViewById<View>(R.id.btn_call_actions).performClick()
            CallFlow.tapInDialog(R.id.button_record_call)
            // Recording is checked first on the server, through the channel's is_recording field,
            // then on the screen through the stop-recording view.
            assertTrue(AppStart.runUntil { ServerAccount.channel(channel)?.get("is_recording")?.asBoolean == true })
            assertTrue(AppStart.runUntil { call.findViewById<View>(R.id.stop_recording_view).isShown })
        } finally {
            ServerAccount.removeChannel(channel)
        }
    }

    @Test
    fun flipMovesTheCallToTheUsersOtherDevicesAndSaysWhenTheServerCannot() {
        val call = CallFlow.placeCall(CallFlow.toHome(), "6175550199")
        val channel = UUID.randomUUID().toString()
        ServerAccount.addChannel(channel, "6175550199", callManager.getSipCallId(callManager.activeCall!!.callId)!!)
        try {
            call.findViewById<View>(R.id.btn_call_actions).performClick()
            CallFlow.tapInDialog(R.id.button_flip)
            // The channel exists at this point, so flip starts and the screen shows a text
            // beginning with Flipping….
            assertTrue(AppStart.runUntil { CallFlow.texts(call).any { it.startsWith("Flipping…") } })
        } finally {
            // Removing the channel before the second flip is what leaves the server without the
            // call.
            ServerAccount.removeChannel(channel)
        }
        // The server no longer knows the call: the app says it could not move it.
        call.findViewById<View>(R.id.btn_call_actions).performClick()
        CallFlow.tapInDialog(R.id.button_flip)
        // The failure shows as a dialog whose visible texts must include the message.
        assertTrue(AppStart.runUntil {
            ShadowDialog.getLatestDialog()?.let { "Could not move this call" in AppStart.visibleTexts(it.window!!.decorView) } == true
        })
    }
}
