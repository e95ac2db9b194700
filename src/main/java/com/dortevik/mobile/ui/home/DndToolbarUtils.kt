package com.dortevik.mobile.ui.home

import android.app.Activity
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.appcompat.widget.ActionBarContextView
import androidx.core.content.ContextCompat
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.changeStatusBarColor
import com.dortevik.mobile.utilities.ScreenUtils

internal class DndToolbarUtils {

    companion object {

        /**
         * Shows or hides the DND bar and pushes the action mode bar below it so the two do not
         * overlap. It also recolors the status bar. The color still changes when dndView is null.
         */
        fun updateDndState(activity: Activity, dndView: View?, dndEnabled: Boolean) {
            dndView?.run {
                visibility = if (dndEnabled) View.VISIBLE else View.GONE
                // The action mode bar may be absent, and then no margin is changed.
                activity.findViewById<ActionBarContextView>(R.id.action_mode_bar)?.apply {
                    val lp = layoutParams as ViewGroup.MarginLayoutParams
                    if (dndEnabled) {
                        // Top margin equals the DND bar height, e.g. 48px, so the action mode bar
                        // starts just under it.
                        lp.setMargins(lp.leftMargin, this@run.height, lp.rightMargin, lp.bottomMargin)
                    } else {
                        lp.setMargins(
                            lp.leftMargin,
                            ScreenUtils.dpToPx(0f),
                            lp.rightMargin,
                            lp.bottomMargin
                        )
                    }
                    // Assigning layoutParams again makes the view relayout with the new margin.
                    layoutParams = lp
                }
            }
            when {
                dndEnabled -> {
                    // DND uses separate dark and light colors; with DND off the status bar goes
                    // back to bg_2.
                    if (isUsingNightModeResources(activity)) {
                        setStatusBarColor(activity, R.color.dnd_status_dark)
                    } else {
                        setStatusBarColor(activity, R.color.dnd_status_light)
                    }
                }
                else -> setStatusBarColor(activity, R.color.bg_2)
            }
        }

        private fun setStatusBarColor(activity: Activity, @ColorRes colorRes: Int) {
            activity.changeStatusBarColor(
                ContextCompat.getColor(activity, colorRes),
                isUsingNightModeResources(activity)
            )
        }

        /**
         * Only UI_MODE_NIGHT_YES counts as night; undefined or other values are treated as day.
         */
        private fun isUsingNightModeResources(activity: Activity): Boolean {
            return when (activity.resources.configuration.uiMode
                and Configuration.UI_MODE_NIGHT_MASK) {
                Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                    false
                }
                Configuration.UI_MODE_NIGHT_NO -> {
                    false
                }
                Configuration.UI_MODE_NIGHT_YES -> true
                else -> {
                    false
                }
            }
        }
    }
}
