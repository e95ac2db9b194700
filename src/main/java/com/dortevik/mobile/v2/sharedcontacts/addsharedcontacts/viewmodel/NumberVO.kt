package com.dortevik.mobile.v2.sharedcontacts.addsharedcontacts.viewmodel

import com.dortevik.mobile.v2.recent.view.calllog.data.NumberData

/**
 * One number row of the add to shared contacts screen. A disabled row can't be picked (the number
 * is blocked or already shared).
 */
data class NumberVO(
    val numberData: NumberData,
    val isSelected: Boolean,
    val isEnabled: Boolean
)
