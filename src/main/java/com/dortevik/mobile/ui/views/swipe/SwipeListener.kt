package com.dortevik.mobile.ui.views.swipe

/**
 * Told when a row swipe starts and ends, so the screen can pause gestures that would compete
 * with it, such as pull-to-refresh.
 */
interface SwipeListener {
    fun onSwiping(isInProgress: Boolean)
}
