package com.dortevik.android.asl.contacts.factory

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.contacts.domain.ContactsFinder
import com.dortevik.android.asl.contacts.finders.extension.impl.SipUsernameExtensionFinderImpl
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.models.AccountModel

/*
* Note: If you need to modify creation logic for existing or new entry type,
* please use and modify factory classes below.
* Apart from this factory, other factories are available for use within packages.
*/
object ContactsFinderFactory {

    /**
     * Create a [ContactsFinder] instance for current user.
     *
     * @param type determines for which part of the app, [ContactsFinder] instance is requested.
     * @return a [ContactsFinder] implementation instance.
     */
    @JvmStatic
    fun create(type: FinderType): ContactsFinder {

        // The cast throws if the manager registered under "account" is missing or is not an
        // IAccountManager.
        val accountManager = ServiceManager.getInstance().getManager("account") as IAccountManager

        // May be null; it is passed on unchanged to the extension finder.
        val account = accountManager.currentAccount

        return create(type, account)
    }

    /**
     * Create a [ContactsFinder] instance for the given user account.
     *
     * @param type determines for which part of the app, [ContactsFinder] instance is requested.
     * @return a [ContactsFinder] implementation instance.
     */
    @JvmStatic
    fun create(type: FinderType, currentAccount: AccountModel?): ContactsFinder {
            // A new set of finders is built on every call. The personal and shared finders may be
            // null for some finder types, but the extension and SIP username finders are always
            // present.
            return ContactsFinderImpl(
                personalContactFinder = PersonalContactsFinderFactory.create(type),
                extensionFinder = ExtensionContactsFinderFactory.create(currentAccount),
                sipUsernameExtensionFinder = SipUsernameExtensionFinderImpl(),
                sharedContactFinder = SharedContactsFinderFactory.create(type))
    }
}
