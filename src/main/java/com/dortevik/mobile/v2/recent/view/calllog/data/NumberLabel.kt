package com.dortevik.mobile.v2.recent.view.calllog.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * What a number of a contact is: an extension, a direct or fax number of an extension, a number of
 * a shared or unknown contact, or a device contact's number with its own label [Personal.text].
 */
sealed class NumberLabel : Parcelable {
    @Parcelize
    object Extension : NumberLabel()

    @Parcelize
    object DirectNumber : NumberLabel()

    @Parcelize
    object FaxNumber : NumberLabel()

    @Parcelize
    object Shared : NumberLabel()

    @Parcelize
    object Unknown : NumberLabel()

    @Parcelize
    data class Personal(val text: String?) : NumberLabel()
}
