package com.dortevik.mobile.v2.recent.view.calllog.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * One number row of the contact details screen and of the number pickers (block list, shared
 * contacts). [isBlocked] and [isShared] tell whether the number is on the account's block list or
 * in the shared contacts; [isMessagingEnabled] and [isFaxEnabled] whether a message or a fax can
 * be sent to it.
 */
@Parcelize
data class NumberData(
    val label: NumberLabel,
    val number: String,
    val isMessagingEnabled: Boolean,
    val isFaxEnabled: Boolean = false,
    val isBlocked: Boolean = false,
    val isShared: Boolean = false
) : Parcelable {

    val isBlockedNumber: Boolean
        get() = isBlocked

    val isSharedNumber: Boolean
        get() = isShared

    /**
     * The message button of the row is shown when messaging the number is possible.
     */
    val isMessagingVisible: Boolean
        get() = isMessagingEnabled

    /**
     * The fax button of the row is shown when faxing the number is possible.
     */
    val isFaxVisible: Boolean
        get() = isFaxEnabled
}
