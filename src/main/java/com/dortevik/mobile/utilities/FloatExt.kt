package com.dortevik.mobile.utilities

import android.content.res.Resources
import kotlin.math.roundToInt

/**
 * Density-independent pixels to pixels, rounded: 16f gives 48 at density 3.
 */
fun Float.toPx(): Int = (this * Resources.getSystem().displayMetrics.density).roundToInt()
