package com.dortevik.mobile.ui.faxes.v2.sending.viewmodels

import androidx.annotation.DrawableRes

/**
 * One recipient of the fax being sent: the contact's name, the fax number the fax goes to, the
 * number shown for the contact and the icon of its kind.
 */
data class ReceiverVO(
    val name: String,
    val fax: String,
    val number: String,
    @DrawableRes val iconId: Int
)
