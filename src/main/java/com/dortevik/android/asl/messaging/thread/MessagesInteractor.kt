/*
 * Builds a map from extension user id to parsed extension contact for the current account, and
 * caches it in the instance. Each call looks up the account and extension managers again from the
 * service manager.
 */
package com.dortevik.android.asl.messaging.thread

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.contacts.data.extension.parser.ExtensionContactParser
import com.dortevik.android.asl.contacts.domain.extension.ExtensionManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.models.Contact

class MessagesInteractor {
    /**
     * This is filled on the first call that has an account, and later calls return it as is, even
     * if the current account has changed since.
     */
    private var extensions: Map<String, Contact.Extension>? = null

    private fun getServiceManager() = ServiceManager.getInstance()
    private fun getAccountManager(): IAccountManager {
        return getServiceManager().getManager("account") as IAccountManager
    }

    private fun getExtensionManager(): ExtensionManager {
        return getServiceManager().getManager("extension_manager") as ExtensionManager
    }

    fun getExtensions(): Map<String, Contact.Extension> {
        // With no current account, an empty map is returned and nothing is cached.
        val account = getAccountManager().currentAccount ?: return hashMapOf()
        if(extensions == null) {
            extensions = getExtensionManager()
                    .getExtensionsLocal(account)
                    .associate { it.userId to ExtensionContactParser.parse(it) }
        }

        return extensions!!
    }
}
