package com.dortevik.android.asl.contacts.domain

import com.dortevik.android.asl.models.Contact

/**
 * Resolves a phone number (and the caller name the network gave, if any) to a contact.
 */
interface ContactsFinder {

    suspend fun find(number: String?, remoteName: String?): Contact

    /**
     * Same as find, blocking the calling thread.
     */
    fun findBlocking(number: String?, remoteName: String?): Contact
}
