package com.dortevik.host

import android.Manifest
import android.app.Activity
import android.os.Bundle
import android.telecom.TelecomManager
import android.view.View
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.mobile.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTelecomManager

/** The user's steps to place and control calls, as the tests of the call jobs take them. */
object CallFlow {
    /**
     * Logs in to Home as [LoginFlow.toHome] does, on a phone whose user has granted the app the
     * calling permissions and whose Telecom serves the calls that the app places or announces, as
     * Android's Telecom does (Robolectric's records them unless told to connect them).
     */
    fun toHome(): Activity {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE, Manifest.permission.MANAGE_OWN_CALLS, Manifest.permission.READ_PHONE_NUMBERS,
            Manifest.permission.READ_CONTACTS, Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.BLUETOOTH_CONNECT)
        val telecom = app.getSystemService(TelecomManager::class.java)
        shadowOf(telecom).setCallRequestMode(ShadowTelecomManager.CallRequestMode.ALLOW_ALL)
        shadowOf(telecom).setIsOutgoingCallPermitted(true)
        // A new process has no call manager yet; one that an earlier test's logout left behind
        // holds that test's Application (Robolectric makes one per test).
        ServiceManager.getInstance().release("call")
        return LoginFlow.toHome()
    }

    /** Home's Keypad tab. */
    fun openKeypad(home: Activity): View {
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.keypad
        AppStart.runUntil(5_000) { home.findViewById<View>(R.id.dialpad)?.isShown == true }
        return home.findViewById(R.id.keypad_container)
    }

    /** Presses the keys of [digits] on the keypad under [root] (its keys are named by their digits). */
    fun press(root: View, digits: String) {
        digits.forEach { digit ->
            val key = ArrayList<View>().also { root.findViewsWithText(it, digit.toString(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION) }
            key.first().performClick()
            AppStart.runUntil(100) { false }
        }
    }

    /** The call screen that the app started last (the app starts it from its Application). */
    fun callScreen(): Activity {
        val app = RuntimeEnvironment.getApplication()
        check(AppStart.runUntil { shadowOf(app).peekNextStartedActivity() != null }) { "no call screen was started" }
        val intent = shadowOf(app).nextStartedActivity
        val target = app.packageManager.resolveActivity(intent, 0) ?: error("no activity takes $intent")
        return AppStart.start(intent.setClassName(app, target.activityInfo.name)).get()
    }

    /** Dials [number] on Home's keypad and presses the call button; returns the keypad. */
    fun dial(home: Activity, number: String): View = openKeypad(home).also { keypad ->
        press(keypad, number)
        keypad.findViewById<View>(R.id.call_action_btn).performClick()
    }

    /** Taps the view [id] of the dialog shown last (an option of a sheet), once it shows. */
    fun tapInDialog(id: Int) {
        check(AppStart.runUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(id)?.isShown == true }) { "no dialog shows it" }
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
    }

    /** In the call screen's contact picker, dials [number] on its keypad and presses its call button. */
    fun dialInPicker(call: Activity, number: String) {
        check(AppStart.runUntil { call.findViewById<View>(R.id.fab)?.isShown == true }) { "the picker does not show" }
        call.findViewById<View>(R.id.fab).performClick()
        check(AppStart.runUntil { call.findViewById<View>(R.id.dialpad)?.isShown == true }) { "the picker's keypad does not show" }
        press(call.findViewById(R.id.dialpad), number)
        call.findViewById<View>(R.id.dial_btn).performClick()
    }

    /**
     * Dials [number] on Home's keypad and presses the call button; returns the call screen once the
     * call shows connected (its duration ticking).
     */
    fun placeCall(home: Activity, number: String): Activity {
        dial(home, number)
        val call = callScreen()
        check(AppStart.runUntil { texts(call).any { DURATION.matches(it) } }) { "the call did not connect: ${texts(call)}" }
        return call
    }

    /** A call's duration as the call screen shows it. */
    val DURATION = Regex("\\d+:\\d\\d")

    /**
     * Delivers a push with [data] to the app's messaging service, as the push host (Google Play
     * services) does on the phone.
     */
    fun push(data: Map<String, String>) {
        val service = Class.forName("com.dortevik.android.asl.push.firebase.FirebaseMessageService")
            .asSubclass(FirebaseMessagingService::class.java)
        val bundle = Bundle().apply { data.forEach { (key, value) -> putString(key, value) } }
        Robolectric.buildService(service).create().get().onMessageReceived(RemoteMessage(bundle))
    }

    /**
     * Telecom's part in an incoming call that the app registered: it creates the call's
     * connection through the app's ConnectionService, and as the connection rings asks the app to
     * show its incoming-call UI.
     */
    fun ringIncomingCall() {
        val telecom = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelecomManager::class.java))
        check(AppStart.runUntil { telecom.allIncomingCalls.isNotEmpty() }) { "the app registered no incoming call" }
        telecom.allowIncomingCall(telecom.lastIncomingCall)!!.onShowIncomingCallUi()
    }

    /** The texts that [activity] shows. */
    fun texts(activity: Activity): List<String> = AppStart.visibleTexts(activity.window.decorView)
}
