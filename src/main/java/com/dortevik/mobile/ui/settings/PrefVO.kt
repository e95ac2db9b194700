package com.dortevik.mobile.ui.settings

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
     * Declared outside the constructor, so equals, hashCode, copy and toString ignore it.
     */
    var badgeCount: Int = 0
}
