/*
 * A badge button: a ConstraintLayout that inflates one of two child layouts holding a
 * MaterialButton and a counter TextView. Styled attributes, read once in init, fix the text, icon,
 * tint, text size, arrow and initial ViewType, and update then inflates the layout and pushes that
 * state into the children. Icon, counter and click listener are kept in fields, so redraw, which
 * drops and re-inflates the children for another ViewType, can restore them.
 */
package com.dortevik.mobile.v2.recent.view.media

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.dortevik.mobile.R

class CustomBadgeButton(context: Context, val attrs: AttributeSet) :
    ConstraintLayout(context, attrs) {

    private lateinit var badgeCounter: TextView
    private lateinit var badgeButton: MaterialButton
    /**
     * Last count passed to either counter setter; update reapplies it through setCounter whenever
     * it rebuilds the children.
     */
    private var counterValue = 0
    private var text = ""
    private val drawableIdChevron = R.drawable.ic_arrow_chevron
    /**
     * Current icon resource; 0 means no icon, and setIcon then leaves the button's drawables as
     * they are.
     */
    private var drawableId = 0
    private val needArrow: Boolean
    private val btnColorId: Int
    private val btnTextSizeId: Int
    private var clickListener: OnClickListener? = null
    private lateinit var viewType: ViewType

    enum class ViewType {
        USUAL,
        HORIZONTAL_ICON_START,
        HORIZONTAL_ICON_END
    }

    /**
     * Attributes are read by index into the CustomBadgeButton styleable; absent values fall back
     * to 0, an empty string, true for the arrow and the first ViewType.
     */
    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomBadgeButton)
        try {
            drawableId = typedArray.getResourceId(0, 0)
            text = typedArray.getString(2) ?: ""
            needArrow = typedArray.getBoolean(1, true)
            btnColorId = typedArray.getResourceId(4, 0)
            btnTextSizeId = typedArray.getResourceId(3, 0)
            // The integer is used as an ordinal: 0 is USUAL, 1 is HORIZONTAL_ICON_START and 2 is
            // HORIZONTAL_ICON_END.
            viewType = ViewType.values()[typedArray.getInt(5, 0)]
        } finally {
            typedArray.recycle()
        }
        update(viewType)
    }

    /**
     * Inflates the layout for the given type into this view and rebinds the child references, then
     * reapplies icon, text, tint, text size in pixels, counter and any saved listener. Old
     * children must be removed first, as redraw does, or inflate adds a second set.
     */
    private fun update(viewOrientation: ViewType) {
        val visibility = this.visibility
        viewType = viewOrientation
        val view: View = when (viewType) {
            ViewType.USUAL -> {
                inflate(context, R.layout.badge_button_layout, this)
            }
            ViewType.HORIZONTAL_ICON_START, ViewType.HORIZONTAL_ICON_END -> {
                inflate(context, R.layout.badge_button_horizontal_layout, this)
            }
        }

        this.visibility = visibility

        badgeCounter = view.findViewById(R.id.badge_counter)
        badgeButton = view.findViewById(R.id.badge_button)
        setIcon(drawableId)
        badgeButton.text = text
        // A resource id of 0 means the attribute was absent, so the button keeps the tint from its
        // layout; text size below follows the same rule.
        if (btnColorId != 0) {
            badgeButton.backgroundTintList = ContextCompat.getColorStateList(context, btnColorId)
        }
        if (btnTextSizeId != 0) {
            badgeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(btnTextSizeId))
        }
        setCounter(counterValue)
        if (clickListener != null) {
            setClickListener(clickListener!!)
        }
    }

    fun setClickListener(listener: OnClickListener) {
        this.clickListener = listener
        badgeButton.setOnClickListener(listener)
    }

    /**
     * Zero hides the badge; any other value, negative included, shows as plain text on the round
     * count shape, so 7 shows "7".
     */
    fun setCounter(count: Int) {
        counterValue = count
        if (counterValue == 0) {
            clearCounter()
        } else {
            badgeCounter.visibility = View.VISIBLE
            badgeCounter.background =
                AppCompatResources.getDrawable(context, R.drawable.shape_round_badge_count)
            badgeCounter.text = counterValue.toString()
        }
    }

    /**
     * Same as setCounter but uses the info badge shape; both setters share counterValue.
     */
    fun setInformationCounter(count: Int) {
        counterValue = count
        if (counterValue == 0) {
            clearCounter()
        } else {
            badgeCounter.visibility = View.VISIBLE
            badgeCounter.background =
                AppCompatResources.getDrawable(context, R.drawable.shape_round_badge_info_count)
            badgeCounter.text = counterValue.toString()
        }
    }

    /**
     * Places the icon by ViewType in the left, top, right and bottom slots: top for USUAL, left
     * for icon-start with the chevron on the right when needArrow is set, and right for icon-end.
     * When iconId is nonzero, each call sets all four slots.
     */
    fun setIcon(iconId: Int) {
        drawableId = iconId
        if (drawableId != 0) {
            val iconDrawable = AppCompatResources.getDrawable(context, iconId)
            when (viewType) {
                ViewType.USUAL -> {
                    badgeButton.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        iconDrawable,
                        null,
                        null
                    )
                }
                ViewType.HORIZONTAL_ICON_START -> {
                    badgeButton.setCompoundDrawablesWithIntrinsicBounds(
                        iconDrawable,
                        null,
                        if (needArrow) AppCompatResources.getDrawable(context, drawableIdChevron) else null,
                        null
                    )
                }
                ViewType.HORIZONTAL_ICON_END -> {
                    badgeButton.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        iconDrawable,
                        null
                    )
                }
            }
        }
    }

    fun clearCounter() {
        badgeCounter.visibility = View.GONE
    }

    /**
     * Does nothing when the type is unchanged, so repeated renders with the same type keep the
     * existing children.
     */
    fun redraw(newViewType: ViewType) {
        if (viewType != newViewType) {
            removeAllViews()
            update(newViewType)
            invalidate()
        }
    }
}
