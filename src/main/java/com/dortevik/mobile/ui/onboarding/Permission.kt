/*
 * Closed set of onboarding permission groups, each a parcelable singleton object.
 */
package com.dortevik.mobile.ui.onboarding

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed class Permission : Parcelable {
    @Parcelize
    object Phone : Permission()

    @Parcelize
    object Microphone : Permission()

    @Parcelize
    object Contacts : Permission()

    @Parcelize
    object Notifications : Permission()
}
