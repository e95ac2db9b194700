package com.dortevik.mobile

import android.content.Context
import android.view.View
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.dortevik.mobile.utilities.ScreenUtils

/**
 *
 * Class implements basic functionality for all types of Bottom Sheets like:
 * the collapsed state is skipped, the sheet can be made fullscreen or non hideable.
 */
open class BaseBottomSheetDialog(context: Context,
                                 @StyleRes theme: Int = R.style.BottomSheetMaterialTheme)
                                 : BottomSheetDialog(context, theme) {
    /**
     *
     * API exposed for the fullscreen mode BottomSheet.
     * Set true if you need to have the fullscreen dialog.
     */
    var isFullscreenDialog: Boolean = false

    /**
     * Set false if you need to have the non hideable dialog
     */
    var isHideable: Boolean = true
    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null

    override fun setContentView(@LayoutRes layoutResId: Int) {
        val contentView = View.inflate(context, layoutResId, null)
        super.setContentView(contentView)
        setupContentView(contentView)
    }

    override fun setContentView(view: View) {
        super.setContentView(view)
        setupContentView(view)
    }

    private fun setupContentView(contentView: View) {
        // The behavior belongs to the container that super.setContentView places the view in. This
        // must run after that call, while the parent exists.
        val behavior = BottomSheetBehavior.from(contentView.parent as View)
        bottomSheetBehavior = behavior
        behavior.skipCollapsed = true
        // isHideable and isFullscreenDialog are read only here, so set them before setContentView.
        behavior.isHideable = isHideable
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dismiss()
                } else if (newState == BottomSheetBehavior.STATE_HALF_EXPANDED || newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })

        if (isFullscreenDialog) {
            // A 2000px screen at 3x density gives 2000 - 144 = 1856px.
            val statusBarHeight = ScreenUtils.screenHeight - TOP_OFFSET
            with(contentView) {
                layoutParams.height = statusBarHeight
                // Reassigning the params makes the new height take effect.
                layoutParams = layoutParams
            }
            bottomSheetBehavior?.peekHeight = statusBarHeight
        }
    }

    companion object {
        private val TOP_OFFSET = ScreenUtils.dpToPx(48F)
    }
}
