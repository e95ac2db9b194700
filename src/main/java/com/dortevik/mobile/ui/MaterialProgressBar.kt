/*
 * Draws an indeterminate spinner as one stroked arc, without an animator. Each onDraw works out
 * the rotation and sweep from the time since startTime, then asks for the next frame while the
 * view is shown. onSizeChanged fits arcBounds to a square centred inside the padding. Becoming
 * visible resets startTime, so the motion starts again from its first frame.
 */
package com.dortevik.mobile.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.SystemClock
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.annotation.ColorInt
import com.google.android.material.color.MaterialColors

/**
 * Indeterminate circular progress: an arc that turns while it grows and shrinks, drawn in the
 * bar color (the theme's primary color unless set).
 */
class MaterialProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Stroke width in pixels. Half of it insets arcBounds so the whole stroke stays inside the
     * view.
     */
    private val barWidth = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, BAR_WIDTH_DP, resources.displayMetrics
    )

    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeWidth = barWidth
        // Uses the theme's colorPrimary, or DEFAULT_COLOR when the theme does not define one.
        // setBarColor replaces it later.
        color = MaterialColors.getColor(
            context, androidx.appcompat.R.attr.colorPrimary, DEFAULT_COLOR
        )
    }

    private val arcBounds = RectF()
    private var startTime = SystemClock.uptimeMillis()

    fun setBarColor(@ColorInt color: Int) {
        barPaint.color = color
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val defaultSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, DEFAULT_SIZE_DP, resources.displayMetrics
        ).toInt()
        // resolveSize keeps the 48dp default when the spec is UNSPECIFIED, shrinks it to a smaller
        // AT_MOST limit, and takes an EXACTLY size as given.
        setMeasuredDimension(
            resolveSize(defaultSize, widthMeasureSpec),
            resolveSize(defaultSize, heightMeasureSpec)
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The arc uses the smaller padded side. With w=100, h=60, no padding and an 8px bar (4dp
        // at density 2), size is 60, left 20 and top 0, so the arc spans x 24..76 and y 4..56.
        val size = minOf(w - paddingLeft - paddingRight, h - paddingTop - paddingBottom).toFloat()
        val left = paddingLeft + (w - paddingLeft - paddingRight - size) / 2f
        val top = paddingTop + (h - paddingTop - paddingBottom - size) / 2f
        val inset = barWidth / 2f
        arcBounds.set(left + inset, top + inset, left + size - inset, top + size - inset)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == VISIBLE) {
            startTime = SystemClock.uptimeMillis()
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val elapsed = SystemClock.uptimeMillis() - startTime
        val rotation = (elapsed % ROTATION_PERIOD_MS) * 360f / ROTATION_PERIOD_MS
        // The sweep grows from MIN to MAX and back once per cycle.
        val cycle = (elapsed % SWEEP_PERIOD_MS).toFloat() / SWEEP_PERIOD_MS
        val phase = if (cycle < 0.5f) cycle * 2f else (1f - cycle) * 2f
        // At 2500 ms, rotation is 500/1000*360 = 180 degrees. cycle is 1000/1500 ≈ 0.667, so phase
        // is (1-0.667)*2 ≈ 0.667 and the sweep is about 20 + 250*0.667 ≈ 187 degrees.
        val sweep = MIN_SWEEP + (MAX_SWEEP - MIN_SWEEP) * phase
        // Canvas angles start at 3 o'clock, so subtracting 90 degrees starts the arc at 12
        // o'clock.
        canvas.drawArc(arcBounds, rotation - 90f, sweep, false, barPaint)
        // Frames are requested only while the view and all its ancestors are visible;
        // onVisibilityChanged starts the loop again.
        if (isShown) {
            postInvalidateOnAnimation()
        }
    }

    private companion object {
        const val BAR_WIDTH_DP = 4f
        const val DEFAULT_SIZE_DP = 48f
        const val ROTATION_PERIOD_MS = 1000L
        const val SWEEP_PERIOD_MS = 1500L
        const val MIN_SWEEP = 20f
        const val MAX_SWEEP = 270f
        const val DEFAULT_COLOR = 0xFF2196F3.toInt()
    }
}
