package com.dortevik.android.asl.contacts.domain.extension

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A phone number attached to a company extension: a direct (voice) number or a fax number.
 */
sealed class ExtensionNumber : Parcelable {

    abstract val number: String

    @Parcelize
    data class DirectNumber(val directNumber: String) : ExtensionNumber() {
        override val number: String
            get() = directNumber
    }

    @Parcelize
    data class FaxNumber(val faxNumber: String) : ExtensionNumber() {
        override val number: String
            get() = faxNumber
    }
}
