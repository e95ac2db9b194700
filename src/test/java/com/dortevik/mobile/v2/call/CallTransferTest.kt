package com.dortevik.mobile.v2.call

import android.Manifest
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ICallManager
import com.dortevik.host.AppStart
import com.dortevik.host.CallFlow
import com.dortevik.host.HostContacts
import com.dortevik.host.LoginFlow
import com.dortevik.mobile.R
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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

    /** The list row under [root] that shows [text], with its list. */
    private fun listRow(root: View, text: String): Pair<ListView, View>? {
        if (root is TextView && root.isShown && root.text.toString() == text) {
            var row: View = root
            while (row.parent !is ListView) row = row.parent as View
            return row.parent as ListView to row
        }
        return (root as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { listRow(group.getChildAt(it), text) } }
    }

    private fun tap(row: Pair<ListView, View>) = row.first.let { it.performItemClick(row.second, it.getPositionForView(row.second), 0) }

    /** A contact's number picker, still open when the phone is turned, lists the numbers and hands the call on. */
    @Test
    fun aContactsNumberPickerOpenThroughARotationHandsTheCallOn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
        HostContacts.install().add("Nina Cole", "+16175550191", "+16175550192")
        val call = CallFlow.placeCall(CallFlow.toHome(), "6175550199")
        call.findViewById<View>(R.id.btn_transfer).performClick()
        CallFlow.tapInDialog(R.id.transfer_option_extension)
        check(AppStart.runUntil { call.findViewById<TabLayout>(R.id.tabs)?.isShown == true })
        // Personal is the last tab.
        call.findViewById<TabLayout>(R.id.tabs).let { it.getTabAt(it.tabCount - 1)!!.select() }
        check(AppStart.runUntil { listRow(call.window.decorView, "Nina Cole") != null })
        tap(listRow(call.window.decorView, "Nina Cole")!!)
        fun picker() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView
        check(AppStart.runUntil { picker()?.let { listRow(it, "+16175550192") } != null })

        AppStart.controllerOf(call).recreate()
        assertTrue(AppStart.runUntil { picker()?.let { listRow(it, "+16175550192") } != null })
        tap(listRow(picker()!!, "+16175550192")!!)
        assertTrue(AppStart.runUntil { !callManager.hasActiveCall() })
    }
}
