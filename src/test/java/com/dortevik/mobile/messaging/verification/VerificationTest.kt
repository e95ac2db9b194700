package com.dortevik.mobile.messaging.verification

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.view.View
import android.widget.TextView
import com.dortevik.host.AppStart
import com.dortevik.host.LoginFlow
import com.dortevik.host.onMessagesTab
import com.dortevik.host.showsScreen
import com.dortevik.host.typeCode
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.messaging.v2.threads.view.ThreadsFragmentV2
import com.dortevik.mobile.ui.messaging.verification.checkcode.view.VerificationCheckCodeFragment
import com.dortevik.mobile.ui.messaging.verification.sendcode.view.VerificationSendCodeFragment
import com.dortevik.stubs.server.ServerAccount
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The verification of the user (MFA) that the Messages tab asks for first: the web API sends a
 * code, and the code the user enters is checked by the server.
 */
@RunWith(RobolectricTestRunner::class)
class VerificationTest {
    @After
    fun logOut() = LoginFlow.logOut()

    @Test
    fun theServersCodeOpensTheMessagesAndAWrongOneIsRefused() = onMessagesTab { home ->
        assertTrue(showsScreen(home, VerificationSendCodeFragment::class.java, home.getString(R.string.VerifyYourIdentity)))
        LoginFlow.button(home, R.id.send_code_btn).performClick()
        assertTrue(showsScreen(home, VerificationCheckCodeFragment::class.java))
        val code = ServerAccount.mfaCode()!!
        // A code that isn't the one sent gets the app's message, and the server keeps its code.
        typeCode(home, code.map { '0' + (it - '0' + 1) % 10 }.joinToString(""))
        val error = home.findViewById<TextView>(R.id.view_code_error)
        assertTrue(AppStart.runUntil { error.isShown && error.text == home.getString(R.string.CodeInvalid) })
        assertEquals(code, ServerAccount.mfaCode())
        // The code read from the email, pasted on the six digits, lets the user through.
        RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)
            .setPrimaryClip(ClipData.newPlainText("email", "Your verification code is $code."))
        home.findViewById<View>(R.id.six_digits_indicator).performLongClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.performClick()
        assertTrue(showsScreen(home, ThreadsFragmentV2::class.java))
        assertNull(ServerAccount.mfaCode())
    }

    @Test
    fun aMistypedDigitIsTakenBackWithTheDeleteKey() = onMessagesTab { home ->
        assertTrue(showsScreen(home, VerificationSendCodeFragment::class.java))
        LoginFlow.button(home, R.id.send_code_btn).performClick()
        assertTrue(showsScreen(home, VerificationCheckCodeFragment::class.java))
        val code = ServerAccount.mfaCode()!!
        typeCode(home, code.dropLast(1) + ('0' + (code.last() - '0' + 1) % 10))
        val error = home.findViewById<TextView>(R.id.view_code_error)
        assertTrue(AppStart.runUntil { error.isShown && error.text == home.getString(R.string.CodeInvalid) })
        // The keypad's delete key takes the last digit back; the right one is typed in its place.
        val deleteKey = ArrayList<View>().also {
            home.findViewById<View>(R.id.code_verification_dialpad_view)
                .findViewsWithText(it, home.getString(R.string.Erase), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        }.single { it.isShown }
        deleteKey.performClick()
        typeCode(home, code.takeLast(1))
        assertTrue(showsScreen(home, ThreadsFragmentV2::class.java))
        assertNull(ServerAccount.mfaCode())
    }
}
