/*
 * Wraps one ItemTouchHelper whose callback picks, row by row, the directions that may be swiped.
 * The callback also paints the colour and icon under the moving row and hands each finished swipe
 * to the holder. attach and detach connect that helper to a RecyclerView. isSwiping records
 * whether a swipe is under way, so swipeListener hears each start and each end once. Dragging is
 * off, because the callback has no drag directions and onMove refuses every move.
 */
package com.dortevik.mobile.ui.views.swipe

import android.graphics.Canvas
import android.graphics.Paint
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * Swipe-to-act for list rows. Only view holders that are [SwipeElementsProvider]s can be swiped,
 * and only in the [swipeDirections] (ItemTouchHelper.LEFT and/or RIGHT) for which they give
 * [SwipeData]. While a row moves, its data is drawn behind it; a finished swipe goes to the
 * holder as a [SwipeCompletingListener].
 */
class SwipeHelper @JvmOverloads constructor(
    private val swipeListener: SwipeListener?,
    private val swipeDirections: Int = ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var recyclerView: RecyclerView? = null
    /**
     * Changed only through setSwiping, which ignores a value equal to the current one.
     */
    private var isSwiping = false

    /**
     * The directions given here are only a default, because getSwipeDirs below replaces them for
     * every row.
     */
    private val callback = object : ItemTouchHelper.SimpleCallback(0, swipeDirections) {

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean = false

        override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            // A holder that is not a provider can't be swiped at all.
            val provider = viewHolder as? SwipeElementsProvider ?: return 0
            var dirs = 0
            // A direction is open only when both the helper and the row allow it. With
            // swipeDirections of LEFT and a row that has only right data, the result is 0 and the
            // row stays put.
            if (swipeDirections and ItemTouchHelper.LEFT != 0 && provider.getSwipingLeftData() != null) {
                dirs = dirs or ItemTouchHelper.LEFT
            }
            if (swipeDirections and ItemTouchHelper.RIGHT != 0 && provider.getSwipingRightData() != null) {
                dirs = dirs or ItemTouchHelper.RIGHT
            }
            return dirs
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            // A provider that is not also a SwipeCompletingListener can still be swiped, but no
            // one is told when the swipe finishes.
            val listener = viewHolder as? SwipeCompletingListener ?: return
            if (direction == ItemTouchHelper.LEFT) {
                listener.onSwipingLeftCompleted()
            } else if (direction == ItemTouchHelper.RIGHT) {
                listener.onSwipingRightCompleted()
            }
        }

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(viewHolder, actionState)
            // Only the start is marked here; the end is marked in clearView, which ItemTouchHelper
            // calls once the row's interaction and animation are over.
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                setSwiping(true)
            }
        }

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            setSwiping(false)
        }

        override fun onChildDraw(
            c: Canvas,
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            dX: Float,
            dY: Float,
            actionState: Int,
            isCurrentlyActive: Boolean
        ) {
            val provider = viewHolder as? SwipeElementsProvider
            // A negative dX means the row moves left, so the left data is used. The background is
            // drawn before super, so the row is painted on top of it.
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && provider != null && dX != 0f) {
                val data = if (dX < 0) provider.getSwipingLeftData() else provider.getSwipingRightData()
                if (data != null) {
                    drawBackground(c, viewHolder, dX, data)
                }
            }
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        }
    }

    private val itemTouchHelper = ItemTouchHelper(callback)

    /**
     * Starts handling swipes on the list; attaching to the list already attached to does nothing.
     */
    fun attach(recyclerView: RecyclerView) {
        // Repeated calls with the same list don't attach the helper again.
        if (this.recyclerView === recyclerView) return
        this.recyclerView = recyclerView
        itemTouchHelper.attachToRecyclerView(recyclerView)
    }

    /**
     * Stops handling swipes until the next [attach].
     */
    fun detach() {
        if (recyclerView == null) return
        recyclerView = null
        // Passing null detaches the helper from the old list. setSwiping(false) then reports the
        // end to a listener that was still told a swipe was in progress.
        itemTouchHelper.attachToRecyclerView(null)
        setSwiping(false)
    }

    private fun setSwiping(isInProgress: Boolean) {
        if (isSwiping == isInProgress) return
        isSwiping = isInProgress
        swipeListener?.onSwiping(isInProgress)
    }

    /**
     * Fills the uncovered part of the row with the colour and centres the icon in it, next to the
     * edge the row moves away from.
     */
    private fun drawBackground(c: Canvas, viewHolder: RecyclerView.ViewHolder, dX: Float, data: SwipeData) {
        val itemView = viewHolder.itemView
        paint.color = ContextCompat.getColor(itemView.context, data.backgroundColorRes)
        // For a row spanning 0 to 1080 px, a dX of 120 fills 0 to 120 and a dX of -120 fills 960
        // to 1080, the strip the row has left uncovered.
        val left = if (dX > 0) itemView.left.toFloat() else itemView.right + dX
        val right = if (dX > 0) itemView.left + dX else itemView.right.toFloat()
        c.drawRect(left, itemView.top.toFloat(), right, itemView.bottom.toFloat(), paint)

        val icon = data.icon ?: return
        val height = itemView.bottom - itemView.top
        // An icon with no intrinsic size is made square, a third of the row height. A 90 px row
        // gives a 30 px icon with a 30 px margin.
        val iconHeight = icon.intrinsicHeight.takeIf { it > 0 } ?: (height / 3)
        val iconWidth = icon.intrinsicWidth.takeIf { it > 0 } ?: iconHeight
        val margin = (height - iconHeight) / 2
        // The icon is drawn only once the strip can hold it and its margin from the edge; with the
        // numbers above, from an absolute dX of 60.
        if (abs(dX) < iconWidth + margin) return
        val top = itemView.top + margin
        // The icon is placed against the edge the row moves away from, inset by the same margin as
        // from the top.
        val iconLeft = if (dX > 0) itemView.left + margin else itemView.right - margin - iconWidth
        icon.setBounds(iconLeft, top, iconLeft + iconWidth, top + iconHeight)
        icon.draw(c)
    }
}
