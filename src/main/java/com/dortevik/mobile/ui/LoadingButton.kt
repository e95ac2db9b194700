/*
 * Adds a custom loading drawable state to a Material button, so state-list resources can restyle
 * it while work is in progress. The flag is read from XML attributes or set through setLoading.
 */
package com.dortevik.mobile.ui

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import com.google.android.material.button.MaterialButton
import com.dortevik.mobile.R

class LoadingButton : MaterialButton {

    constructor(context: Context) : super(context) {
        setLoading(false)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyLoading(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        applyLoading(context, attrs)
    }

    private var loading = false

    fun setLoading(value: Boolean) {
        loading = value
        // Makes onCreateDrawableState run again so the new flag reaches the drawables.
        refreshDrawableState()
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Reserves extra slots so mergeDrawableStates has room for the loading state.
        val drawableState = super.onCreateDrawableState(extraSpace + 2)
        if (loading) {
            View.mergeDrawableStates(drawableState, STATE_LOADING)
        }
        return drawableState
    }

    private fun applyLoading(context: Context, attrs: AttributeSet?) {
        val typedArray: TypedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.LoadingButton,
            0, 0
        )
        var checked = false
        try {
            checked = typedArray.getBoolean(1, false)
        } finally {
            // Recycled in finally so the typed array is released even if reading fails; a missing
            // attribute leaves loading false.
            typedArray.recycle()
        }
        setLoading(checked)
    }

    companion object {
        private val STATE_LOADING = intArrayOf(R.attr.state_loading)
    }
}
