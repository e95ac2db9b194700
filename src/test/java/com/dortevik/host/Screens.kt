package com.dortevik.host

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.mobile.ui.base.media.PlayingState
import com.dortevik.mobile.ui.player.PlayerController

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
