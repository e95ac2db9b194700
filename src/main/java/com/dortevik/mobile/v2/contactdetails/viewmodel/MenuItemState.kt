package com.dortevik.mobile.v2.contactdetails.viewmodel

/**
 * How one item of the contact details "more" menu is shown: whether it can be tapped and whether
 * it is shown at all.
 */
data class MenuItemState(
    val isEnabled: Boolean,
    val isVisible: Boolean
)
