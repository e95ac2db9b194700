package com.dortevik.mobile.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.dortevik.mobile.v2.call.connection.Connection

/**
 * Three signal bars for the active call's voice quality: green for good, amber for fair, red for
 * poor, filled up to the quality's bar count. Hidden while the quality is unknown.
 */
class ConnectionQualityView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var connection: Connection = Connection.UNKNOWN
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val barRect = RectF()
    private val density = resources.displayMetrics.density

    init {
        visibility = GONE
        contentDescription = connection.name
    }

    fun set(connection: Connection) {
        if (this.connection == connection) {
            return
        }
        this.connection = connection
        contentDescription = connection.name
        visibility = if (connection == Connection.UNKNOWN) GONE else VISIBLE
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = resolveSize((DEFAULT_WIDTH_DP * density).toInt(), widthMeasureSpec)
        val height = resolveSize((DEFAULT_HEIGHT_DP * density).toInt(), heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val contentWidth = (width - paddingLeft - paddingRight).toFloat()
        val contentHeight = (height - paddingTop - paddingBottom).toFloat()
        if (contentWidth <= 0f || contentHeight <= 0f) {
            return
        }
        val gap = contentWidth / (BAR_COUNT * 3)
        val barWidth = (contentWidth - gap * (BAR_COUNT - 1)) / BAR_COUNT
        val radius = barWidth / 4
        val activeColor = when (connection) {
            Connection.GOOD -> COLOR_GOOD
            Connection.FAIR -> COLOR_FAIR
            Connection.POOR -> COLOR_POOR
            Connection.UNKNOWN -> COLOR_INACTIVE
        }
        for (index in 0 until BAR_COUNT) {
            val barHeight = contentHeight * (index + 1) / BAR_COUNT
            val left = paddingLeft + index * (barWidth + gap)
            val bottom = paddingTop + contentHeight
            barRect.set(left, bottom - barHeight, left + barWidth, bottom)
            paint.color = if (index < connection.bars) activeColor else COLOR_INACTIVE
            canvas.drawRoundRect(barRect, radius, radius, paint)
        }
    }

    private companion object {
        const val BAR_COUNT = 3
        const val DEFAULT_WIDTH_DP = 18
        const val DEFAULT_HEIGHT_DP = 14
        val COLOR_GOOD = Color.rgb(0x2E, 0xB8, 0x5C)
        val COLOR_FAIR = Color.rgb(0xF5, 0xA6, 0x23)
        val COLOR_POOR = Color.rgb(0xE5, 0x39, 0x35)
        val COLOR_INACTIVE = Color.argb(0x4D, 0x80, 0x80, 0x80)
    }
}
