package com.dortevik.host

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.dortevik.mobile.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScratchFlow {
    fun show(a: Activity) { println("== " + a.javaClass.simpleName + " " + AppStart.visibleTexts(a.window.decorView)) }
    @Test
    fun flow() {
        val login = AppStart.launch().get()
        AppStart.runUntil { login.findViewById<View>(R.id.login_button)?.isShown == true }
        login.findViewById<EditText>(R.id.login_field).setText("Harbor Dental")
        login.findViewById<EditText>(R.id.extension_field).setText("101")
        login.findViewById<EditText>(R.id.password_field).setText("Harbor#2026")
        AppStart.runUntil(2000) { false }
        login.findViewById<View>(R.id.login_button).findViewById<View>(R.id.button).performClick()
        AppStart.runUntil(20_000) { shadowOf(login).peekNextStartedActivity() != null }
        val legal = AppStart.next(login)!!.get()
        AppStart.runUntil(3000) { false }
        show(legal)
        legal.findViewById<View>(R.id.accept_button).findViewById<View>(R.id.button).performClick()
        AppStart.runUntil(3000) { false }
        val terms = AppStart.next(legal)!!.get()
        AppStart.runUntil(3000) { false }
        show(terms)
        for (i in 0..5) {
            if (terms.isFinishing) break
            val b = terms.findViewById<View>(R.id.terms_accept_view).findViewById<View>(R.id.button)
            println("accept enabled=" + b.isEnabled)
            b.performClick()
            AppStart.runUntil(3000) { terms.isFinishing }
            show(terms)
        }
        println("terms finishing=" + terms.isFinishing + " result=" + shadowOf(terms).resultCode)
        shadowOf(legal).receiveResult(terms.intent, shadowOf(terms).resultCode, shadowOf(terms).resultIntent)
        AppStart.runUntil(3000) { false }
        var cur: Activity = legal
        for (i in 0..4) {
            val n = AppStart.next(cur)?.get() ?: break
            AppStart.runUntil(4000) { false }
            show(n)
            cur = n
            if (n is com.dortevik.mobile.ui.onboarding.OnboardingPermissionsActivity) {
                for (k in 0..6) {
                    if (shadowOf(n).peekNextStartedActivity() != null) break
                    shadowOf(n).clickMenuItem(R.id.menu_permissions_skip)
                    AppStart.runUntil(1500) { false }
                }
            }
        }
        val nav = cur.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView?>(R.id.bottom_navigation)
        println("nav: " + nav?.menu?.let { m -> (0 until m.size()).map { m.getItem(it).title } })
    }
}
