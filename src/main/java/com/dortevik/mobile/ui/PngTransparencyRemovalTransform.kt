package com.dortevik.mobile.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.squareup.picasso.Transformation

/**
 * Picasso transformation that draws the image over white, so transparent parts of a PNG do not
 * show the bubble colour through.
 */
class PngTransparencyRemovalTransform : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        if (!source.hasAlpha()) return source
        val result = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        Canvas(result).apply {
            drawColor(Color.WHITE)
            drawBitmap(source, 0f, 0f, null)
        }
        source.recycle()
        return result
    }

    override fun key(): String = "png_transparency_removal"
}
