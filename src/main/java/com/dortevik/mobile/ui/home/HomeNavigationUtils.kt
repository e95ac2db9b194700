/*
 * Maps between screens, navigation destination ids and bottom menu items. The start destination is
 * picked by a feature toggle. screenTypeById folds screens that have no bottom item of their own
 * into the tab that should be highlighted, and that choice depends on which screen currently fills
 * the dynamic menu slot. bottomMenuIdByDest turns that tab into its id. topLevelDestinations gives
 * the ids treated as top level, always including the dynamic slot's screen.
 */
package com.dortevik.mobile.ui.home

import androidx.navigation.NavDirections

import com.dortevik.android.asl.appstate.featuretoggles.Feature
import com.dortevik.mobile.NavGraphDirections
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.home.NavScreenType.CONTACTS
import com.dortevik.mobile.ui.home.NavScreenType.CONTACT_DETAILS
import com.dortevik.mobile.ui.home.NavScreenType.FAXES
import com.dortevik.mobile.ui.home.NavScreenType.HOME_OR_RECENTS
import com.dortevik.mobile.ui.home.NavScreenType.KEYPAD
import com.dortevik.mobile.ui.home.NavScreenType.MESSAGES
import com.dortevik.mobile.ui.home.NavScreenType.MORE
import com.dortevik.mobile.ui.home.NavScreenType.MORE_ROOT_SCREEN
import com.dortevik.mobile.ui.home.NavScreenType.VOICEMAIL
import com.dortevik.mobile.v2.recent.view.calllog.data.DetailsItem

/**
 * FINISH_ID and IS_NEED_TO_USE_ACTION serve as the ids of NavScreenType entries that are not
 * navigated by graph id.
 */
const val EMPTY_ID = 0
const val FINISH_ID = -1
const val IS_NEED_TO_USE_ACTION = -2

/**
 * A top-level property, so the toggle is read once, when this file's properties are first
 * initialized; later toggle changes are not seen.
 */
val startDestination =
    if (Feature.HOME_PAGE.isEnabled) {
        NavScreenType.HOME_OR_RECENTS
    } else {
        NavScreenType.CONTACTS
    }

/**
 * Only MESSAGES and VOICEMAIL can fill the dynamic menu slot; every other screen gives null.
 */
fun NavScreenType.newMenuItem() = when (this) {
    NavScreenType.MESSAGES -> NewMenuItem(
        R.string.Messages,
        NavScreenType.MESSAGES.id,
        R.drawable.ic_nav_menu_messages
    )
    NavScreenType.VOICEMAIL -> NewMenuItem(
        R.string.Voicemail,
        NavScreenType.VOICEMAIL.id,
        R.drawable.ic_nav_menu_voicemail
    )
    else -> null
}

/**
 * Only CONTACT_DETAILS is reached through a generated action, because its id is a sentinel; its
 * data must be a DetailsItem, or the cast throws.
 */
fun NavDestination.action(): NavDirections? = when (this.navScreenType) {
    CONTACT_DETAILS -> NavGraphDirections.actionToContactDetailsScreen(this.data as DetailsItem)
    else -> null
}

// Maps a navigation destination id to the bottom menu item it belongs to
fun screenTypeById(id: Int, currentDynamicMenuItemType: NavScreenType?) = when (id) {
    HOME_OR_RECENTS.id -> HOME_OR_RECENTS
    CONTACTS.id -> CONTACTS
    KEYPAD.id -> KEYPAD
    // Example: opening MESSAGES while the dynamic slot shows VOICEMAIL highlights MORE.
    MESSAGES.id -> if (currentDynamicMenuItemType == MESSAGES) MESSAGES else MORE
    // When VOICEMAIL is not the dynamic item it is highlighted under HOME_OR_RECENTS, as FAXES
    // always is.
    VOICEMAIL.id -> if (currentDynamicMenuItemType == VOICEMAIL) VOICEMAIL else HOME_OR_RECENTS
    FAXES.id -> HOME_OR_RECENTS
    MORE.id, MORE_ROOT_SCREEN.id -> MORE
    else -> null
}

/**
 * Gives null for any id that screenTypeById does not map.
 */
fun bottomMenuIdByDest(destId: Int, currentDynamicMenuItemType: NavScreenType? = null) =
    screenTypeById(destId, currentDynamicMenuItemType)?.id

fun topLevelDestinations(currentDynamicMenuItemType: NavScreenType): Set<Int> {
    val set = mutableSetOf(
        HOME_OR_RECENTS.id,
        CONTACTS.id,
        KEYPAD.id,
        MORE_ROOT_SCREEN.id
    )
    // When the dynamic item is already one of the four fixed ids, the set keeps one copy.
    set.add(currentDynamicMenuItemType.id)
    return set.toSet()
}
