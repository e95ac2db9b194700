package com.dortevik.mobile.ui.sharedcontacts.models

import com.dortevik.android.asl.models.Contact

/**
 * A row of the shared contacts list: the shared contact and the name it is shown under.
 */
data class SharedContactVO(val contact: Contact.Shared) {
    val name: String
        get() = contact.name
}
