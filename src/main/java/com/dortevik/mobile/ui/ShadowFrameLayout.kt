/*
 * Paints a shadow band across the top of its children. dispatchDraw draws the children first, then
 * fills a rectangle shadowHeight tall with a vertical gradient from translucent black to
 * transparent.
 */
package com.dortevik.mobile.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.FrameLayout

/**
 * FrameLayout that draws a soft shadow along its top edge, over its children, to lift it from
 * the content scrolling above it.
 */
class ShadowFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val shadowHeight = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, SHADOW_HEIGHT_DP, resources.displayMetrics
    )
    private val shadowPaint = Paint()

    init {
        setWillNotDraw(false)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The gradient runs from y 0 to shadowHeight, and CLAMP holds the end colour past it. It
        // depends only on shadowHeight, not on w or h.
        shadowPaint.shader = LinearGradient(
            0f, 0f, 0f, shadowHeight,
            SHADOW_START_COLOR, SHADOW_END_COLOR, Shader.TileMode.CLAMP
        )
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        canvas.drawRect(0f, 0f, width.toFloat(), shadowHeight, shadowPaint)
    }

    private companion object {
        const val SHADOW_HEIGHT_DP = 4f
        /**
         * An alpha of 0x33 is 51 of 255, about 20% black, fading to fully transparent.
         */
        const val SHADOW_START_COLOR = 0x33000000
        const val SHADOW_END_COLOR = 0x00000000
    }
}
