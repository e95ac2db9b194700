package com.dortevik.mobile.utilities

import com.dortevik.android.asl.models.Contact

/**
 * Property forms of the Contact helpers in ContactExt, for view objects built from contacts.
 */
val Contact.contactName: String
    get() = getContactName()

val Contact.phoneNumber: String
    get() = getPhoneNumber()

val Contact.number: String
    get() = getNumber()

val Contact.contactIconId: Int
    get() = getContactIconId()
