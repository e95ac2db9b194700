package com.dortevik.mobile.ui.views.swipe

import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes

/**
 * What is drawn behind a row while it is swiped one way: an icon on a background colour.
 */
class SwipeData(
    val icon: Drawable?,
    @ColorRes val backgroundColorRes: Int
)
