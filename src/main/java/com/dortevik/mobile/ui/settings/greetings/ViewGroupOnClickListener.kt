package com.dortevik.mobile.ui.settings.greetings

import android.view.View
import android.view.ViewGroup

/**
 * Makes a whole row clickable: the group and every view inside it share one listener, so a tap on
 * a child does not get swallowed by it.
 */
class ViewGroupOnClickListener private constructor() {

    companion object {
        fun ViewGroup.setAllOnClickListener(listener: (View) -> Unit) {
            setOnClickListener(listener)
            for (index in 0 until childCount) {
                val child = getChildAt(index)
                if (child is ViewGroup) {
                    child.setAllOnClickListener(listener)
                } else {
                    child.setOnClickListener(listener)
                }
            }
        }
    }
}
