@file:JvmName("DndToolbarUtilsKt")

package com.dortevik.mobile.ui.home

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.jcc.types.CLTypes
import com.dortevik.mobile.ui.AbsActivity

/**
 * Does nothing unless the receiver is an AbsActivity.
 */
fun Activity.showDndToolbarIfNeeded(
    owner: LifecycleOwner,
    dndView: View?,
    viewModel: DndViewModel
) {
    if (this !is AbsActivity) return

    // The tap logs an analytics event, then opens the More tab in HomeActivity.
    dndView?.setOnClickListener {
        (ServiceManager.getInstance().getManager("logger") as ILoggerManager)
            .logCSLEventUIEvent(CLTypes.GaCategory.GA_CAT_DND, CLTypes.GaAction.GA_DND_MOVE_TO_MORE_TAB)
        Intent(this@showDndToolbarIfNeeded, HomeActivity::class.java).apply {
            action = "com.voxter.mobile.VIEW_MORE_TAB"
            // Activities above an existing HomeActivity are finished, so the tab opens there.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }.also {
            startActivity(it)
        }
    }

    // Updates stop with the owner's lifecycle; only isChecked controls the bar.
    viewModel.dndStateLiveData.observe(owner, Observer {
        DndToolbarUtils.updateDndState(this, dndView, it.isChecked)
    })
}

/** Argument form of [showDndToolbarIfNeeded], for callers that pass the activity. */
@JvmName("showDndToolbarIfNeededFor")
fun showDndToolbarIfNeeded(activity: Activity, viewLifecycleOwner: LifecycleOwner, toolbar: View?, viewModel: DndViewModel) =
    activity.showDndToolbarIfNeeded(viewLifecycleOwner, toolbar, viewModel)
