/*
 * Vertical layout whose first child is a title and whose second child is a ViewGroup with a
 * starting height of 0. Tapping the title animates that height between 0 and the content's
 * measured natural height. It also rotates an optional arrow view, given by an XML attribute,
 * between 0 and 180 degrees. The animating and _expanded flags track the tap state, so a tap
 * during the animation reverses it. Setting the expanded property jumps straight to either state
 * without animation.
 */
package com.dortevik.mobile.ui.views.common

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.children
import com.dortevik.mobile.R

open class CustomExpandableLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    companion object {
        const val DEGREE_ROTATION = 180.0f
        const val UNDEFINED_ARROW = 0
        const val ANIMATION_DURATION = 500L
    }

    private lateinit var titleView: View
    private lateinit var contentLayout: ViewGroup

    private var arrowId: Int = 0
    private var arrowView: View? = null
    private var animating: Boolean = false
    private var _expanded: Boolean = false
    /**
     * The getter reads _expanded, which title taps also update. Setting it stops any running
     * animation and applies the final height and arrow angle at once.
     */
    var expanded: Boolean = false
        get() = _expanded
        set(isExpanded) {
            field = isExpanded
            _expanded = isExpanded

            expandAnimator.end()
            val height = if (isExpanded) {
                measureWrapContentHeight(contentLayout)
            } else {
                0
            }
            contentLayout.layoutParams = contentLayout.layoutParams.apply { this.height = height }

            arrowView?.rotation = when {
                isExpanded -> DEGREE_ROTATION
                else -> 0f
            }
        }
    /**
     * Measures the content again on every frame and scales its height by the animated fraction, so
     * the animation follows any size change. reverse() runs the same frames from 1 to 0.
     */
    private val expandAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = ANIMATION_DURATION
        addUpdateListener {
            val value: Float = it.animatedValue as Float
            val height = measureWrapContentHeight(contentLayout)
            contentLayout.layoutParams =
                contentLayout.layoutParams.apply { this.height = (height * value).toInt() }
            arrowView?.rotation = DEGREE_ROTATION * value
        }

        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                animating = true
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                animating = false
            }
        })
    }

    init {
        orientation = VERTICAL

        setupAttributes(attrs)
    }

    private fun setupAttributes(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomExpandableLayout)
        // Index 0 of the styleable array is read as the arrow's view id; 0 (UNDEFINED_ARROW) means
        // no arrow.
        arrowId = typedArray.getResourceId(0, UNDEFINED_ARROW)
        typedArray.recycle()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Needs at least two children, and the second must be a ViewGroup, or the cast throws.
        titleView = getChildAt(0)
        contentLayout = (getChildAt(1) as ViewGroup)
        contentLayout.scrollBarSize = 0
        hideScrolls(contentLayout)

        measureWrapContentHeight(contentLayout)
        contentLayout.layoutParams = contentLayout.layoutParams.apply {
            height = 0
        }

        if (arrowId != UNDEFINED_ARROW) {
            arrowView = findViewById(arrowId)
            arrowView?.rotation = when {
                expanded -> DEGREE_ROTATION
                else -> 0f
            }
        }

        titleView.setOnClickListener {
            titleClickListener?.invoke()
            when {
                // A tap during the animation reverses it from its current fraction and flips the
                // target state.
                animating -> {
                    expandAnimator.reverse()
                    _expanded = !_expanded
                }
                _expanded -> {
                    expandAnimator.reverse()
                    _expanded = false
                }
                else -> {
                    expandAnimator.start()
                    _expanded = true
                }
            }
        }
    }

    /**
     * Width is forced to the parent's measured width and height is UNSPECIFIED, which gives the
     * content's full height regardless of its current height of 0. The parent must be a View for
     * the cast to succeed.
     */
    private fun measureWrapContentHeight(viewGroup: ViewGroup): Int {
        val parentView: View = viewGroup.parent as View
        viewGroup.measure(
            MeasureSpec.makeMeasureSpec(parentView.measuredWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )
        return viewGroup.measuredHeight
    }

    // Walks the view tree level by level and hides the scrollbars of every view
    private fun hideScrolls(mainParent: ViewGroup) {
        val viewGroups = arrayListOf<ViewGroup>()
        viewGroups.add(mainParent)
        // Each pass works on a copy of one tree level while the cleared list collects the next
        // level. The loop ends at a level with no ViewGroup children.
        do {
            val viewGroupsTmp = viewGroups.toMutableList()
            viewGroups.clear()
            viewGroupsTmp.forEach { mainLayout ->
                mainLayout.scrollBarSize = 0
                mainLayout.children.forEach { view ->
                    view.scrollBarSize = 0
                    if (view is ViewGroup) {
                        viewGroups.add(view)
                    }
                }
            }
        } while (!viewGroups.isNullOrEmpty())
    }

    private var titleClickListener: (() -> Unit)? = null

    fun setTitleClickListener(listener: () -> Unit) {
        titleClickListener = listener
    }

}
