package com.dortevik.mobile.ui.messaging.multimedia.attachment

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.annotation.ColorInt
import com.dortevik.mobile.R

/**
 * A spinning progress ring with a stop mark in its middle, shown while an attachment is being
 * prepared or uploaded; tapping it cancels the attachment.
 */
class CancelableProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val progress = ProgressBar(context).apply { isIndeterminate = true }

    private val stopMark = ImageView(context).apply { setImageResource(R.drawable.ic_close) }

    init {
        addView(progress, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(stopMark, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    /**
     * The colour of the ring and of the stop mark.
     */
    fun setControlColor(@ColorInt color: Int) {
        val tint = ColorStateList.valueOf(color)
        progress.indeterminateTintList = tint
        stopMark.imageTintList = tint
    }
}
