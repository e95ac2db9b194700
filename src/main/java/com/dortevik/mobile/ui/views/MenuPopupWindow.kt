package com.dortevik.mobile.ui.views

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.LayoutMenuPopupBinding

class MenuPopupWindow private constructor(
    private val anchor: View,
    private val items: List<Item>,
    private val dismissListener: PopupWindow.OnDismissListener?,
    private val offsetsConstraints: OffsetsConstraints
) {

    private class Item(val titleId: Int, val icon: Int, val clickListener: View.OnClickListener)

    private var popupWindow: PopupWindow? = null

    private var measuredWidth = 0
    private var measuredHeight = 0

    class OffsetsConstraints(
        val offsetLeftByWindowWidth: Boolean = false,
        val offsetRightByWindowWidth: Boolean = false,
        val offsetHorizontal: Int = 0,
        val offsetUpByWindowHeight: Boolean = false,
        val offsetDownByWindowHeight: Boolean = false,
        val offsetVertical: Int = 0,
        val gravity: Int = Gravity.START or Gravity.TOP
    )

    class Builder(private val anchorView: View, private val offsetConstraints: OffsetsConstraints) {
        private var dismissListener: PopupWindow.OnDismissListener? = null
        private val items = mutableListOf<Item>()

        fun setOnDismissListener(l: PopupWindow.OnDismissListener?): Builder {
            dismissListener = l
            return this
        }

        fun addItem(titleId: Int, icon: Int, clickListener: View.OnClickListener): Builder {
            items.add(Item(titleId, icon, clickListener))
            return this
        }

        fun build(): MenuPopupWindow {
            // Views are created in init from this list, so items added to the builder after
            // build() never appear in that popup.
            return MenuPopupWindow(anchorView, items, dismissListener, offsetConstraints)
        }
    }

    val isShowing: Boolean
        get() = popupWindow?.isShowing == true

    init {
        val inflater = anchor.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val binding: LayoutMenuPopupBinding = LayoutMenuPopupBinding.inflate(inflater, null, false)

        val popupView: View = binding.root

        items.forEach { item ->
            val popupItemView: View? = inflater.inflate(R.layout.view_fab_popup_item, null)

            binding.container.addView(popupItemView)

            val itemText: TextView? = popupItemView?.findViewById(R.id.textview)
            itemText?.text = anchor.context.getString(item.titleId)
            itemText?.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0)

            // The item's own listener runs first, then the popup closes, so callers need not
            // dismiss it themselves.
            itemText?.setOnClickListener {
                item.clickListener.onClick(it)
                popupWindow?.dismiss()
            }
        }

        // Focusable, so the popup takes input focus while shown.
        popupWindow = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        ).apply {
            elevation = 10.0f
        }

        // The size is measured once, here, and cached. xOffset and yOffset use these cached
        // values, so the popup must be fully populated before this point.
        popupView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        measuredWidth = popupView.measuredWidth
        measuredHeight = popupView.measuredHeight

        dismissListener?.let {
            popupWindow?.setOnDismissListener(it)
        }

        // Any touch on the popup background closes it
        popupView.setOnTouchListener { v, _ ->
            v.performClick()
            popupWindow?.dismiss()
            // Returning true consumes the touch so it goes no further.
            true
        }
    }

    fun show() {
        // Showing is skipped while already visible, which avoids re-anchoring an open popup.
        // Nothing happens if popupWindow is null.
        if (popupWindow?.isShowing == false) {
            popupWindow?.showAsDropDown(
                anchor,
                xOffset(offsetsConstraints),
                yOffset(offsetsConstraints),
                offsetsConstraints.gravity
            )
        }
    }

    fun dismiss() {
        popupWindow?.dismiss()
    }

    /**
     * Positive x moves right. With measuredWidth 200, offsetLeftByWindowWidth and offsetHorizontal
     * 16 the result is -200 + 16 = -184. Setting both left and right flags cancels out to just
     * offsetHorizontal.
     */
    private fun xOffset(constraints: OffsetsConstraints): Int {
        var result = 0
        if (constraints.offsetLeftByWindowWidth) {
            result -= measuredWidth
        }
        if (constraints.offsetRightByWindowWidth) {
            result += measuredWidth
        }
        return result + constraints.offsetHorizontal
    }

    /**
     * Positive y moves down. With measuredHeight 120, offsetUpByWindowHeight and offsetVertical -8
     * the result is -128.
     */
    private fun yOffset(constraints: OffsetsConstraints): Int {
        var result = 0
        if (constraints.offsetUpByWindowHeight) {
            result -= measuredHeight
        }
        if (constraints.offsetDownByWindowHeight) {
            result += measuredHeight
        }
        return result + constraints.offsetVertical
    }
}
