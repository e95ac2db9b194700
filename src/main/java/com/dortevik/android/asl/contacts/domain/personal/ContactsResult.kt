package com.dortevik.android.asl.contacts.domain.personal

import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.models.ContactIdentifier

/**
 * Outcome of reading the device contacts.
 */
sealed class ContactsResult {
    data class ContactsReceived(val contacts: Map<ContactIdentifier, Contact.Personal>) : ContactsResult()

    /**
     * No permission, no provider answer, or the read was cancelled before it started.
     */
    object ContactsUnavailable : ContactsResult()
}
