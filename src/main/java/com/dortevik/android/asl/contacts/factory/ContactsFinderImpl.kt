/*
 * Joins the personal, extension, SIP-username and shared finders into one ContactsFinder.
 * FindContactUseCase runs every lookup, offered both as a suspend call and as a blocking call.
 */
package com.dortevik.android.asl.contacts.factory

import com.dortevik.android.asl.contacts.domain.ContactsFinder
import com.dortevik.android.asl.contacts.domain.FindContactUseCase
import com.dortevik.android.asl.contacts.finders.extension.ExtensionContactFinder
import com.dortevik.android.asl.contacts.finders.extension.SipUsernameExtensionFinder
import com.dortevik.android.asl.contacts.finders.personal.PersonalContactsFinder
import com.dortevik.android.asl.contacts.finders.shared.SharedContactsFinder
import com.dortevik.android.asl.models.Contact
import kotlinx.coroutines.runBlocking

/**
 * The personal and shared finders are nullable because their factories return null for some finder
 * types, while the extension and SIP-username finders are always passed.
 */
internal class ContactsFinderImpl(private val personalContactFinder: PersonalContactsFinder?,
                                  private val extensionFinder: ExtensionContactFinder,
                                  private val sipUsernameExtensionFinder: SipUsernameExtensionFinder,
                                  private val sharedContactFinder: SharedContactsFinder?
) : ContactsFinder {

    override suspend fun find(number: String?, remoteName: String?): Contact {
        // A fresh FindContactUseCase is built on every call and is given all four finders, nulls
        // included.
        return FindContactUseCase().find(number, remoteName, personalContactFinder, extensionFinder, sipUsernameExtensionFinder, sharedContactFinder)
    }

    override fun findBlocking(number: String?, remoteName: String?): Contact {
        // runBlocking holds the calling thread until the suspending find returns its Contact.
        return runBlocking {
            find(number, remoteName)
        }
    }
}
