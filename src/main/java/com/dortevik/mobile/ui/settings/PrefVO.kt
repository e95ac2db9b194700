package com.dortevik.mobile.ui.settings

data class PrefVO(
    var summary: String = "",
    var enabled: Boolean = true,
    var visible: Boolean = true,
    var clickable: Boolean = false,
    var title: ResourceTextVO? = null,
    var isDotShown: Boolean = false,
    /**
     * defines whether the spacer preference above this one is shown
     */
    val isWithSpaceAbove: Boolean = false
) {
    /**
     * Declared outside the constructor, so equals, hashCode, copy and toString ignore it.
     */
    var badgeCount: Int = 0
}
