/*
 * Describes the display state of settings rows and pushes it onto a preference screen.
 * renderPreferences walks a map from preference key to PrefVO and looks up each key in the
 * fragment's hierarchy. For each match it copies summary, enabled and visibility state and routes
 * clicks to one shared handler. It also updates the dot or badge widget when the preference is of
 * that type. Keys without a matching preference are skipped.
 */
package com.dortevik.mobile.ui.settings

import android.view.View
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

data class PrefVO(
    var summary: String = "",
    var isEnabled: Boolean = true,
    var visible: Boolean = true,
    var isClickable: Boolean = false,
    var title: ResourceTextVO? = null,
    var isDotShown: Boolean = false,
    /**
     * defines whether the spacer preference above this one is shown
     */
    val isWithSpaceAbove: Boolean = false,
    /**
     * whether the row shows its trailing drawable (More screen) or arrow (Profile screen)
     */
    val drawableVisible: Boolean = false,
    val showArrow: Boolean = false
) {
    /**
     * Declared in the body, so badgeCount is left out of equals, hashCode, toString and copy, and
     * two PrefVOs differing only in badge count compare equal.
     */
    var badgeCount: Int = 0
}

private const val SPACE_KEY_PREFIX = "space_"

fun PreferenceFragmentCompat.renderPreferences(
    prefs: Map<String, PrefVO>,
    clickHandler: PreferencesClickHandler,
    titleMapper: ((ResourceTextVO) -> String)? = null,
) {
    prefs.forEach {
        findPreference<Preference>(it.key)?.apply {
            summary = it.value.summary
            isEnabled = it.value.isEnabled
            isVisible = it.value.visible

            //handle clickables
            if (it.value.isClickable)
                setOnPreferenceClickListener { pref ->
                    clickHandler.handlePreferenceClick(it.key)
                    true
                }

            //handle dynamic titles
            it.value.title?.let { res ->
                titleMapper?.let {
                    title = it(res)
                }
            }

            //handle notification dot
            if (this is NotificationPreference) {
                setNotificationDotVisibility(if (it.value.isDotShown) View.VISIBLE else View.INVISIBLE)
            }
            //handle badge count
            if (this is BadgePreference) {
                setBadgeCount(it.value.badgeCount)
            }
        }
        // The spacer keyed as space_ plus the row key, e.g. space_about for key about, follows the
        // row's visibility, even when the row itself was not found.
        if (it.value.isWithSpaceAbove) {
            val spaceKey = "$SPACE_KEY_PREFIX${it.key}"
            findPreference<Preference>(spaceKey)?.isVisible = it.value.visible
        }
    }
}
