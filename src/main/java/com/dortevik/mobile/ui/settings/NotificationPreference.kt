/*
 * Draws an 8 dp red oval into the row's widget frame. Its visibility follows the value last passed
 * to setNotificationDotVisibility, and a changed value triggers a rebind. Each bind replaces the
 * frame's content. The frame itself is always shown, so INVISIBLE keeps the dot's space in the row
 * while GONE lets the frame collapse around the empty dot.
 */
package com.dortevik.mobile.ui.settings

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.dortevik.mobile.R

/**
 * A preference with a dot at the end of its row that draws attention to something new in it.
 */
class NotificationPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : Preference(context, attrs) {

    /**
     * Until a value is set, the dot is hidden but still takes its space.
     */
    private var dotVisibility = View.INVISIBLE

    /**
     * View.VISIBLE, INVISIBLE or GONE.
     */
    fun setNotificationDotVisibility(visibility: Int) {
        // Equal values return early, so no rebind happens without a change.
        if (dotVisibility != visibility) {
            dotVisibility = visibility
            notifyChanged()
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val widgetFrame = holder.findViewById(android.R.id.widget_frame) as? ViewGroup ?: return
        // Clears the dot of a recycled row before adding a fresh one.
        widgetFrame.removeAllViews()
        widgetFrame.visibility = View.VISIBLE
        // For example, at density 3.0 the dot is 24 px square.
        val size = (context.resources.displayMetrics.density * DOT_SIZE_DP).toInt()
        widgetFrame.addView(View(context).apply {
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(ContextCompat.getColor(context, R.color.ooma_red))
            }
            visibility = dotVisibility
        }, ViewGroup.LayoutParams(size, size))
    }

    private companion object {
        const val DOT_SIZE_DP = 8
    }
}
