/*
 * A Robolectric test of directory suggestions on the Keypad tab, run with a screen height of
 * 800dp. CallFlow opens the keypad and presses digits, and each check waits until the suggestion
 * list shows the expected names.
 */
package com.dortevik.mobile.ui.keypad

import androidx.recyclerview.widget.RecyclerView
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

/** The Keypad tab: suggestions from the company directory as digits are dialled. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h800dp")
class KeypadTest {
    /**
     * Logs out after the test.
     */
    @After
    fun logOut() = LoginFlow.logOut()

    @Test
    fun theDirectorySuggestsExtensionsAndDialsTheChosenOne() {
        val keypad = CallFlow.openKeypad(CallFlow.toHome())
        val list = keypad.findViewById<RecyclerView>(R.id.contacts_list_view)
        // Digits 1 and 0 list two directory entries.
        CallFlow.press(keypad, "10")
        assertTrue(AppStart.runUntil { AppStart.visibleTexts(list).containsAll(listOf("Ada Morgan", "Ben Ortiz")) })
        // Adding 3 narrows the list: one expected entry shows and one of the earlier two drops
        // out.
        CallFlow.press(keypad, "3")
        assertTrue(AppStart.runUntil { AppStart.visibleTexts(list).let { "Chloe Park" in it && "Ben Ortiz" !in it } })
        // The first row is the remaining match; tapping it places the call, and the call screen
        // shows its name.
        list.getChildAt(0).performClick()
        val call = CallFlow.callScreen()
        assertTrue(AppStart.runUntil { "Chloe Park" in CallFlow.texts(call) })
    }
}
