package com.dortevik.mobile.ui

/**
 * Implemented by fragments that want the first chance to handle Back in their host activity.
 */
interface BackPressedListener {

    /**
     * Returns true when the fragment handled Back, so the activity does nothing more.
     */
    fun onBackPressed(): Boolean
}
