package com.dortevik.mobile.ui.home

import android.os.Bundle
import androidx.navigation.NavOptions

/**
 * A screen of the home navigation graph to open, with its arguments. [data] carries a typed
 * argument for screens reached through a graph action (see NavDestination.action()).
 */
data class NavDestination(
    val navScreenType: NavScreenType,
    val bundle: Bundle? = null,
    val options: NavOptions? = null,
    val data: Any? = null
)
