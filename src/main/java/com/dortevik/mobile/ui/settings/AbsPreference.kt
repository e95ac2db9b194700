package com.dortevik.mobile.ui.settings

import android.content.Context
import android.util.AttributeSet
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder

/**
 * Base of the preferences whose row views are built in code. The listener hears when the row is
 * first bound, so views of the row can be used from then on.
 */
abstract class AbsPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.preference.R.attr.preferenceStyle
) : Preference(context, attrs, defStyleAttr) {

    interface OnPreferenceStateListener {
        fun onViewBinded()
    }

    private var stateListener: OnPreferenceStateListener? = null
    private var isBound = false

    fun setListener(listener: OnPreferenceStateListener?) {
        stateListener = listener
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        onBindRow(holder)
        // Told once: a listener that changes the screen (adds or removes rows) would otherwise be
        // told again by the rebinding that its change causes, without end.
        if (!isBound) {
            isBound = true
            stateListener?.onViewBinded()
        }
    }

    /**
     * Fills the row's views; runs before the listener is told.
     */
    protected abstract fun onBindRow(holder: PreferenceViewHolder)
}
