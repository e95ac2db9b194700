/*
 * Builds and runs a sequence of navigate calls so that some screens are reached through a parent
 * tab first. createRouteForDestination picks a prefix of parent tabs for the target. Only the
 * first step gets top-level options, which pop back to the graph's start destination and save the
 * state of the tab being left. navigateToRoute then runs the steps in order, each stacking on the
 * one before.
 */
package com.dortevik.mobile.ui.home

import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavOptions

import com.dortevik.mobile.ui.home.NavScreenType.FAXES
import com.dortevik.mobile.ui.home.NavScreenType.HOME_OR_RECENTS
import com.dortevik.mobile.ui.home.NavScreenType.MESSAGES
import com.dortevik.mobile.ui.home.NavScreenType.MORE
import com.dortevik.mobile.ui.home.NavScreenType.MORE_ROOT_SCREEN
import com.dortevik.mobile.ui.home.NavScreenType.VOICEMAIL

/**
 * Basic class to specify navigation route
 */
class NavRoute(private val route: List<NavDestination>) {

    /**
     * Steps run in list order on the same NavController, so a later step lands on top of the
     * earlier one.
     */
    fun navigateToRoute(navController: NavController) {
        route.forEach {
            navController.navigate(
                it.navScreenType.id,
                it.bundle,
                it.options
            )
        }
    }

    companion object {

        private val ROUTE_TO_MORE_ROOT_SCREEN = listOf(
            MORE
        )
        private val ROUTE_TO_MESSAGES_WITH_MORE = listOf(MORE)
        private val ROUTE_TO_VOICEMAILS_WITH_HOME = listOf(HOME_OR_RECENTS)
        private val ROUTE_TO_FAXES_WITH_HOME = listOf(HOME_OR_RECENTS)

        fun createRouteForDestination(
            destination: NavDestination,
            currentDynamicItemType: NavScreenType,
            navController: NavController
        ): NavRoute {
            val list = when (destination.navScreenType) {
                // MESSAGES goes through MORE and VOICEMAIL through HOME_OR_RECENTS only when
                // neither is the dynamic item. FAXES always goes through HOME_OR_RECENTS.
                // MORE_ROOT_SCREEN goes through MORE unless it is already the current destination.
                MESSAGES -> if (currentDynamicItemType != MESSAGES) ROUTE_TO_MESSAGES_WITH_MORE
                else null
                MORE_ROOT_SCREEN -> if (navController.currentDestination?.id != MORE_ROOT_SCREEN.id) ROUTE_TO_MORE_ROOT_SCREEN
                else null
                VOICEMAIL -> if (currentDynamicItemType != VOICEMAIL) ROUTE_TO_VOICEMAILS_WITH_HOME
                else null
                FAXES -> ROUTE_TO_FAXES_WITH_HOME
                else -> null
            }

            val list1 = mutableListOf<NavDestination>()
            // Example: target MESSAGES while the dynamic item is VOICEMAIL gives MORE with options
            // and restored state, then MESSAGES without options.
            list?.forEachIndexed { index, navScreenType ->
                list1.add(
                    NavDestination(
                        navScreenType,
                        options = if (index == 0) navOptionsForTopDestination(
                            navController,
                            currentDynamicItemType != MESSAGES
                        ) else null
                    )
                )
            }
            // The target gets the top-level options only when there is no prefix, because then it
            // is the first step. Example: FAXES navigates HOME_OR_RECENTS with options, then FAXES
            // without options. A target with arguments is not restored from the tab's saved state,
            // which would drop them (the missed calls page of HOME_OR_RECENTS).
            list1.add(
                destination.copy(
                    options = if (list.isNullOrEmpty()) navOptionsForTopDestination(
                        navController,
                        currentDynamicItemType != MESSAGES && destination.bundle == null
                    ) else null
                )
            )
            return NavRoute(list1.toList())
        }

        /**
         * Single top avoids a second copy of a destination already on top. Popping to the start
         * destination without removing it, and with state saved, keeps the start destination at
         * the bottom and stores the back stack of the tab being left. restoreState brings back a
         * stack saved earlier for the target.
         */
        private fun navOptionsForTopDestination(navController: NavController, restoreState: Boolean): NavOptions =
            NavOptions.Builder()
                .setLaunchSingleTop(true)
                .setRestoreState(restoreState)
                .setPopUpTo(
                    navController.graph.findStartDestination().id,
                    inclusive = false,
                    saveState = true
                )
                .build()

    }
}
