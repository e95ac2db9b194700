package com.dortevik.mobile.ui.views

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.imageview.ShapeableImageView

/**
 * The media preview of a message: an image view that can take the bubble's shape and keeps the
 * proportions of the picture it shows.
 */
class ThumbnailImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ShapeableImageView(context, attrs, defStyleAttr) {

    init {
        adjustViewBounds = true
        scaleType = ScaleType.CENTER_CROP
    }
}
