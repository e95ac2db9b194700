/*
 * Looks up extension contacts by SIP username in a map built from the current account on first
 * use.
 */
package com.dortevik.android.asl.contacts.finders.extension.impl

import com.dortevik.android.asl.account.managers.AccountManager
import com.dortevik.android.asl.contacts.finders.extension.SipUsernameExtensionFinder
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.repository.extension.ExtensionHelper

internal class SipUsernameExtensionFinderImpl : SipUsernameExtensionFinder {

    /**
     * Stays null when no account is current at first access. Lazy caches that null, so find then
     * returns null for every number.
     */
    private val allUsers: Map<String, Contact.Extension>? by lazy {
        (ServiceManager.getInstance()
            .getManager("account") as AccountManager).currentAccount
            ?.let { ExtensionHelper().getSipUsernamesToExtensionsMap(it) }
    }

    override fun find(number: String): Contact.Extension? = allUsers?.get(number)
}
