package com.dortevik.mobile.ui.views.swipe

/**
 * Implemented by view holders that can be swiped. A null result turns that direction off for
 * the row.
 */
interface SwipeElementsProvider {
    fun getSwipingLeftData(): SwipeData?
    fun getSwipingRightData(): SwipeData?
}
