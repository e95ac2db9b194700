/*
 * Recolours a menu item's whole title with a span holding a theme-resolved colour; with a null
 * context the title is left untouched.
 */
@file:JvmName("MenuItemExtKt")

package com.dortevik.mobile.utilities

import android.content.Context
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.MenuItem

fun MenuItem.setTitleColor(context: Context?, colorId: Int) {
    context ?: return
    val spannableString = SpannableString(this.title)
    spannableString.setSpan(
        ForegroundColorSpan(
            context.resources.getColor(
                colorId, context.theme
            )
        ), 0, spannableString.length, 0
    )
    this.title = spannableString
}
