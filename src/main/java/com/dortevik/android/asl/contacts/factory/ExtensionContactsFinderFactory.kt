package com.dortevik.android.asl.contacts.factory

import com.dortevik.android.asl.contacts.data.extension.ExtensionContactsRepository
import com.dortevik.android.asl.contacts.finders.extension.ExtensionContactFinder
import com.dortevik.android.asl.contacts.finders.extension.impl.ExtensionContactFinderImpl
import com.dortevik.android.asl.models.AccountModel

/**
 * [ExtensionContactFinder] factory.<br>
 *
 * @see [ExtensionContactFinderImpl] implementation class for [ExtensionContactFinder]
 */
internal class ExtensionContactsFinderFactory {
    /**
     * Each call builds a new repository, so no repository instance is shared between finders.
     */
    companion object {

        /**
         * Create an [ExtensionContactFinderImpl] instance with default [ExtensionContactsRepository].
         *
         * @return a [ExtensionContactFinder] implementation instance.
         * @see [ExtensionContactsRepository]
         */
        fun create(account: AccountModel?): ExtensionContactFinder {
            // The account may be null and is forwarded as is; this finder is built for every
            // finder type.
            return ExtensionContactFinderImpl(
                    extensionContactsRepository = ExtensionContactsRepository(),
                    accountModel = account
            )
        }
    }
}
