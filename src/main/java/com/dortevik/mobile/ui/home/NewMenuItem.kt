package com.dortevik.mobile.ui.home

import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes

/**
 * The bottom navigation item that fills the dynamic slot.
 */
data class NewMenuItem(
    @StringRes val title: Int,
    @IdRes val id: Int,
    @DrawableRes val icon: Int
)
