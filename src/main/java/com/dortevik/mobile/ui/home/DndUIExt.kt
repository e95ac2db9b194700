/*
 * Maps do-not-disturb state to its icon and text resources and applies that state to a menu item.
 */
@file:JvmName("DndUIExtKt")

package com.dortevik.mobile.ui.home

import android.view.MenuItem
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.dortevik.mobile.R

@DrawableRes
fun getDndIconRes(isChecked: Boolean) = if (isChecked) {
    R.drawable.ic_dnd_switch_enabled
} else {
    R.drawable.ic_dnd_switch_disabled
}

@StringRes
fun getDndTextRes(isChecked: Boolean) = if (isChecked) R.string.DNDEnabled else R.string.DNDDisabled

fun MenuItem.setDndMode(dndState: DndStateVO?) {
    // With no state, the item shows the unchecked icon and stays enabled.
    val state = dndState ?: DndStateVO(
        isChecked = false,
        isEnabled = true
    )
    setIcon(getDndIconRes(state.isChecked))
    isEnabled = state.isEnabled
}
