package com.dortevik.mobile.ui.onboarding

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

/**
 * Moves a ViewPager2 from one page to another as a slow swipe: a fake drag over the width of the
 * pages in between, so the page transformer plays as for a real swipe. Fake dragging works while
 * user input is disabled on the pager.
 */
internal class PagingAnimator(private val viewPager: ViewPager2) {

    private var animator: ValueAnimator? = null

    fun animateScrollToPage(fromPage: Int, toPage: Int) {
        stopAnimation()
        val pageDelta = toPage - fromPage
        val pageWidth = viewPager.width
        if (pageDelta == 0) return
        // Before the pager is laid out there is nothing to drag over: the page is set directly.
        if (pageWidth == 0) {
            viewPager.setCurrentItem(toPage, false)
            return
        }

        val distance = pageWidth * abs(pageDelta)
        // Negative offsets drag towards the next page, positive ones towards the previous one.
        val direction = if (pageDelta > 0) -1 else 1
        var draggedPx = 0

        animator = ValueAnimator.ofInt(0, distance).apply {
            duration = PAGE_DURATION_MILLIS * abs(pageDelta)
            interpolator = AccelerateDecelerateInterpolator()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    viewPager.beginFakeDrag()
                }

                // Also runs after a cancel: the drag ends and the pager settles on the nearest
                // page.
                override fun onAnimationEnd(animation: Animator) {
                    if (viewPager.isFakeDragging) {
                        viewPager.endFakeDrag()
                    }
                }
            })
            addUpdateListener { animation ->
                val value = animation.animatedValue as Int
                if (viewPager.isFakeDragging) {
                    viewPager.fakeDragBy((direction * (value - draggedPx)).toFloat())
                }
                draggedPx = value
            }
            start()
        }
    }

    fun stopAnimation() {
        animator?.cancel()
        animator = null
        if (viewPager.isFakeDragging) {
            viewPager.endFakeDrag()
        }
    }

    private companion object {
        const val PAGE_DURATION_MILLIS = 400L
    }
}
