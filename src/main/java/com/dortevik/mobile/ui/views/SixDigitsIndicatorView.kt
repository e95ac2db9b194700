/*
 * Shows six digit boxes that follow a SixDigitsModel. setData adds one listener to the model and
 * renders at once, and each change the model reports renders all six boxes again. render asks the
 * model for the digit at each index from 0 to 5 and shows a dash where there is no model or no
 * digit.
 */
package com.dortevik.mobile.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.dortevik.mobile.utilities.SixDigitsModel

/**
 * Six boxes that show the digits of a verification code as they are typed; empty boxes show a
 * dash. It follows the model given to [setData].
 */
class SixDigitsIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val digitViews: List<TextView> = List(DIGITS_COUNT) {
        TextView(context).apply {
            gravity = Gravity.CENTER
            textSize = DIGIT_TEXT_SIZE_SP
        }
    }

    /**
     * Held as a single object, so every model passed to setData gets this same listener.
     */
    private val listener = object : SixDigitsModel.Listener {
        override fun onChanged(data: SixDigitsModel) {
            render(data)
        }
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        // A width of 0 with weight 1 gives each box an equal sixth of the row.
        digitViews.forEach { addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)) }
        // Before any model is set, every box shows the dash.
        render(null)
    }

    fun setData(data: SixDigitsModel) {
        data.addListener(listener)
        render(data)
    }

    private fun render(data: SixDigitsModel?) {
        digitViews.forEachIndexed { index, view ->
            view.text = data?.get(index)?.toString() ?: EMPTY_DIGIT
        }
    }

    private companion object {
        const val DIGITS_COUNT = 6
        const val DIGIT_TEXT_SIZE_SP = 24f
        const val EMPTY_DIGIT = "–"
    }
}
