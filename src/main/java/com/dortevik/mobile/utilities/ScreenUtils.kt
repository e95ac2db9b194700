package com.dortevik.mobile.utilities

import android.content.res.Resources
import kotlin.math.roundToInt

/**
 * Screen metrics from the system resources, so no Context is needed.
 */
object ScreenUtils {

    private val displayMetrics
        get() = Resources.getSystem().displayMetrics

    /**
     * Height of the display in pixels.
     */
    val screenHeight: Int
        get() = displayMetrics.heightPixels

    /**
     * Rounded to the nearest pixel: 48dp at density 3 gives 144.
     */
    fun dpToPx(dp: Float): Int = (dp * displayMetrics.density).roundToInt()
}
