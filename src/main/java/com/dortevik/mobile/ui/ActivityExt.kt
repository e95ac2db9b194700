package com.dortevik.mobile.ui

import android.app.Activity
import androidx.annotation.ColorInt
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Colours the status bar. Its icons are dark on a light (day) theme and light in night mode, so
 * they stay readable.
 */
fun Activity.changeStatusBarColor(@ColorInt color: Int, isNightMode: Boolean) {
    window.statusBarColor = color
    WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = !isNightMode
}
