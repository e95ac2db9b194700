package com.dortevik.mobile.ui.views.swipe

/**
 * Implemented by view holders that act when they are swiped all the way.
 */
interface SwipeCompletingListener {
    fun onSwipingLeftCompleted()
    fun onSwipingRightCompleted()
}
