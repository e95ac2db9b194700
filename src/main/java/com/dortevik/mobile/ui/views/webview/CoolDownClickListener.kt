package com.dortevik.mobile.ui.views.webview

import android.os.SystemClock
import android.view.View

/**
 * Click listener that ignores further clicks for a second after one is handled, so a double tap
 * does not run the action twice.
 */
class CoolDownClickListener(private val onClick: (View) -> Unit) : View.OnClickListener {

    private var lastClickTime = 0L

    override fun onClick(view: View) {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime == 0L || now - lastClickTime >= COOL_DOWN_MILLIS) {
            lastClickTime = now
            onClick.invoke(view)
        }
    }

    private companion object {
        const val COOL_DOWN_MILLIS = 1000L
    }
}
