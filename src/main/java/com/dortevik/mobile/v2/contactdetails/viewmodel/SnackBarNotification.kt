/*
 * Closed set of one-off snackbar messages about list and favorite changes; sealed, so a when over
 * it can be exhaustive.
 */
package com.dortevik.mobile.v2.contactdetails.viewmodel

sealed interface SnackBarNotification {
    object AddedToSharedList : SnackBarNotification
    object AddedToBlockList : SnackBarNotification
    object RemovedFromBlockList : SnackBarNotification
    object AddedToFavorite : SnackBarNotification
    object RemovedFromFavorite : SnackBarNotification
}
