package com.dortevik.host

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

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
