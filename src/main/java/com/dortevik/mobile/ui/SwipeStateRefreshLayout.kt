package com.dortevik.mobile.ui

import android.content.Context
import android.util.AttributeSet
import androidx.core.view.ViewCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * SwipeRefreshLayout that keeps a refreshing request made before its first layout and applies it
 * once the view is laid out; the base class would not show the spinner in that case.
 */
class SwipeStateRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SwipeRefreshLayout(context, attrs) {

    private var pendingRefreshing: Boolean? = null

    override fun setRefreshing(refreshing: Boolean) {
        if (ViewCompat.isLaidOut(this)) {
            pendingRefreshing = null
            super.setRefreshing(refreshing)
        } else {
            pendingRefreshing = refreshing
        }
    }

    override fun isRefreshing(): Boolean = pendingRefreshing ?: super.isRefreshing()

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        pendingRefreshing?.let { refreshing ->
            // Posted, since the spinner animation must not start inside a layout pass.
            post { applyPendingRefreshing(refreshing) }
        }
    }

    private fun applyPendingRefreshing(refreshing: Boolean) {
        // A newer request made after the post wins.
        if (pendingRefreshing == refreshing) {
            pendingRefreshing = null
            super.setRefreshing(refreshing)
        }
    }
}
