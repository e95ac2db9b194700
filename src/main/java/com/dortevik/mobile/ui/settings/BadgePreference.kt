/*
 * Draws a count badge into the row's widget frame. setBadgeCount stores the count and asks for a
 * rebind only when the count changes. onBindViewHolder then rebuilds the frame's content from the
 * stored count: a TextView with white text on a rounded red background, with padding and radius
 * converted from dp constants.
 */
package com.dortevik.mobile.ui.settings

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.dortevik.mobile.R

/**
 * A preference that shows a count (of unread items, for example) at the end of its row. A count
 * of zero hides the badge.
 */
class BadgePreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : Preference(context, attrs) {

    /**
     * Starts at zero, so no badge shows until a positive count is set; a negative count hides it
     * too.
     */
    private var badgeCount = 0

    fun setBadgeCount(count: Int) {
        if (badgeCount != count) {
            // Equal counts return early, so setting the same count again does not rebind the row.
            badgeCount = count
            notifyChanged()
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // If the row layout has no widget frame, nothing is drawn.
        val widgetFrame = holder.findViewById(android.R.id.widget_frame) as? ViewGroup ?: return
        // Rows are recycled, so any earlier badge view is removed before a new one is added.
        widgetFrame.removeAllViews()
        widgetFrame.visibility = if (badgeCount > 0) View.VISIBLE else View.GONE
        if (badgeCount <= 0) return
        // For example, at density 2.0 the 6 dp padding becomes 12 px on each side and the 10 dp
        // radius becomes 20 px.
        val padding = (context.resources.displayMetrics.density * BADGE_PADDING_DP).toInt()
        widgetFrame.addView(TextView(context).apply {
            text = badgeCount.toString()
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            setPadding(padding, 0, padding, 0)
            background = GradientDrawable().apply {
                cornerRadius = context.resources.displayMetrics.density * BADGE_RADIUS_DP
                setColor(ContextCompat.getColor(context, R.color.ooma_red))
            }
        })
    }

    private companion object {
        const val BADGE_PADDING_DP = 6
        const val BADGE_RADIUS_DP = 10f
    }
}
