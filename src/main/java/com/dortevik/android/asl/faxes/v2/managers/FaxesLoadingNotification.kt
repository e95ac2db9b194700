package com.dortevik.android.asl.faxes.v2.managers

/**
 * Start and end of each request; starts and finishes come in pairs.
 */
sealed class FaxesLoadingNotification {
    object OnUpdateDataStart : FaxesLoadingNotification()
    object OnUpdateDataFinish : FaxesLoadingNotification()
}
