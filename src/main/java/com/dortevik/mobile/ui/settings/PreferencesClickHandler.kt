package com.dortevik.mobile.ui.settings

/**
 * Receives clicks on the preferences that renderPreferences made clickable.
 */
interface PreferencesClickHandler {
    fun handlePreferenceClick(key: String)
}
