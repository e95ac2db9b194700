package com.dortevik.host

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.base.media.PlayingState
import com.dortevik.mobile.ui.messaging.verification.checkcode.view.VerificationCheckCodeFragment
import com.dortevik.mobile.ui.player.PlayerController
import com.dortevik.stubs.server.ServerAccount

/** The row of a shown list (a RecyclerView's item) under [root] whose text views show [text]. */
fun rowShowing(root: View, text: String): View {
    fun find(view: View): View? = when {
        view is TextView && view.text.toString() == text && view.isShown -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }
    var v = find(root) ?: error("no row shows $text")
    while (v.parent !is RecyclerView) v = v.parent as View
    return v
}

/**
 * Taps [playButton] of a player sheet until the shared player plays: a tap before the player
 * has its audio only shows loading, as on a phone, and the user taps again.
 */
fun playUntilStarted(playButton: View): Boolean = AppStart.runUntil {
    (PlayerController.playerWrapper.playingState.value == PlayingState.STARTED).also { if (!it) playButton.performClick() }
}

/** The screen that Home's navigation shows now. */
fun shownScreen(home: Activity): Fragment? =
    ((home as FragmentActivity).supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment

/** Waits until Home's navigation shows a screen of [type], with [text] among Home's texts when given. */
fun showsScreen(home: Activity, type: Class<*>, text: String? = null) = AppStart.runUntil {
    type.isInstance(shownScreen(home)) && (text == null || AppStart.visibleTexts(home.window.decorView).contains(text))
}

/**
 * Logs in the seeded user with messaging on (the server's sms_enabled, taken back after), waits
 * for the Messages tab to take the fourth slot and taps it; runs [block] with Home.
 */
fun <T> onMessagesTab(block: (home: Activity) -> T): T {
    ServerAccount.setMobileFeature("sms_enabled", true)
    try {
        val home = LoginFlow.toHome()
        val tabs = home.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        check(AppStart.runUntil { tabs.menu.getItem(3).title == home.getString(R.string.Messages) }) { "no Messages tab" }
        tabs.selectedItemId = R.id.messages
        return block(home)
    } finally {
        ServerAccount.setMobileFeature("sms_enabled", false)
    }
}

/** Taps the digits of [code] on the verification's check-code keypad. */
fun typeCode(home: Activity, code: String) {
    val keys = home.findViewById<ViewGroup>(R.id.code_verification_dialpad_view).let { pad ->
        (0 until pad.childCount).flatMap { row -> (pad.getChildAt(row) as ViewGroup).let { r -> (0 until r.childCount).mapNotNull { r.getChildAt(it) as? TextView } } }
    }
    code.forEach { digit -> keys.first { it.text.first() == digit }.performClick() }
}

/** Passes the verification (MFA) that the Messages tab asks for first: Send, then the code that the server sent. */
fun passVerification(home: Activity) {
    LoginFlow.button(home, R.id.send_code_btn).performClick()
    check(showsScreen(home, VerificationCheckCodeFragment::class.java)) { "no check-code screen" }
    typeCode(home, ServerAccount.mfaCode()!!)
}
