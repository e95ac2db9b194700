/*
 * Shows or hides a do-not-disturb banner view and recolours the status bar to match. The extension
 * function makes a tap on the banner open the home screen's more tab, and it observes the view
 * model's DND state. Each emitted state goes through updateDndState, which toggles the banner,
 * moves the action-mode bar below it and picks a status bar colour that depends on night mode.
 */
package com.dortevik.mobile.ui.home

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.appcompat.widget.ActionBarContextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.jcc.types.CLTypes
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.AbsActivity
import com.dortevik.mobile.ui.changeStatusBarColor
import com.dortevik.mobile.utilities.ScreenUtils

internal class DndToolbarUtils {

    companion object {

        /**
         * A null dndView skips the banner and action-mode bar changes, but the status bar colour
         * is still updated.
         */
        fun updateDndState(activity: Activity, dndView: View?, dndEnabled: Boolean) {
            dndView?.run {
                visibility = if (dndEnabled) View.VISIBLE else View.GONE
                activity.findViewById<ActionBarContextView>(R.id.action_mode_bar)?.apply {
                    val lp = layoutParams as ViewGroup.MarginLayoutParams
                    if (dndEnabled) {
                        // Moves the action-mode bar down by the banner's current height so the two
                        // do not overlap; when the banner is hidden, the top margin goes back to
                        // zero.
                        lp.setMargins(lp.leftMargin, this@run.height, lp.rightMargin, lp.bottomMargin)
                    } else {
                        lp.setMargins(
                            lp.leftMargin,
                            ScreenUtils.dpToPx(0f),
                            lp.rightMargin,
                            lp.bottomMargin
                        )
                    }
                    layoutParams = lp
                }
            }
            when {
                // With DND on, the status colour is dark or light depending on night mode; with
                // DND off it falls back to bg_2.
                dndEnabled -> {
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

        private fun isUsingNightModeResources(activity: Activity): Boolean {
            // Only UI_MODE_NIGHT_YES counts as night mode; undefined, no and any other masked
            // value all give false.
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

fun Activity.showDndToolbarIfNeeded(
    owner: LifecycleOwner,
    dndView: View?,
    viewModel: DndViewModel
) {
    // An activity that is not an AbsActivity gets neither the click listener nor the state
    // observer.
    if (this !is AbsActivity) return

    // A tap logs a DND UI event through the logger manager, then opens HomeActivity on the more
    // tab.
    dndView?.setOnClickListener {
        (ServiceManager.getInstance().getManager("logger") as ILoggerManager)
            .logCSLEventUIEvent(CLTypes.GaCategory.GA_CAT_DND, CLTypes.GaAction.GA_DND_MOVE_TO_MORE_TAB)
        Intent(this@showDndToolbarIfNeeded, HomeActivity::class.java).apply {
            action = "com.voxter.mobile.VIEW_MORE_TAB"
            // If HomeActivity is already in the task, CLEAR_TOP finishes the activities above it.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }.also {
            startActivity(it)
        }
    }

    // The observer follows the owner's lifecycle and reapplies the banner and status bar for every
    // state, reading only isChecked.
    viewModel.dndStateLiveData.observe(owner, Observer {
        DndToolbarUtils.updateDndState(this, dndView, it.isChecked)
    })
}

/** Argument form of [showDndToolbarIfNeeded], for callers that pass the activity. */
@JvmName("showDndToolbarIfNeededFor")
fun showDndToolbarIfNeeded(activity: Activity, viewLifecycleOwner: LifecycleOwner, toolbar: View?, viewModel: DndViewModel) =
    activity.showDndToolbarIfNeeded(viewLifecycleOwner, toolbar, viewModel)
