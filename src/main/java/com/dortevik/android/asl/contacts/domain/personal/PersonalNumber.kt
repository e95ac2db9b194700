package com.dortevik.android.asl.contacts.domain.personal

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A phone number or an e-mail address of a device contact, with its label.
 */
sealed class PersonalNumber : Parcelable {

    abstract val number: String
    abstract val label: String?

    @Parcelize
    data class Phone(override val number: String, override val label: String? = null) : PersonalNumber()

    @Parcelize
    data class Email(override val number: String, override val label: String? = null) : PersonalNumber()
}
