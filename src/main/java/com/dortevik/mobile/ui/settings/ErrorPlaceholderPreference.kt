package com.dortevik.mobile.ui.settings

import android.content.Context
import android.util.AttributeSet
import androidx.preference.Preference

/**
 * Shown in place of preferences that failed to load; a tap on it loads them again. Its title and
 * summary come from the preference screen.
 */
class ErrorPlaceholderPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : Preference(context, attrs) {

    fun setReloadClickListener(onReload: () -> Unit) {
        setOnPreferenceClickListener {
            onReload()
            true
        }
    }
}
