/*
 * Returns an account's company extensions as contacts, taking the extension manager's ready list
 * when its state holds one and otherwise parsing the manager's stored extensions on the IO
 * dispatcher.
 */
package com.dortevik.android.asl.contacts.data.extension

import com.dortevik.android.asl.contacts.data.extension.parser.ExtensionContactParser
import com.dortevik.android.asl.contacts.domain.extension.ExtensionContactsState
import com.dortevik.android.asl.contacts.domain.extension.ExtensionManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.Contact
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import javax.inject.Inject

/**
 * The company extensions of an account as contacts: the extension manager's list when it is
 * ready, else the stored one.
 */
class ExtensionContactsRepository @Inject constructor() {

    /**
     * Looked up again on every read rather than cached. The cast throws if the registered manager
     * is not an ExtensionManager.
     */
    private val extensionManager: ExtensionManager
        get() = ServiceManager.getInstance().getManager("extension_manager") as ExtensionManager

    suspend fun getAllExtensions(accountModel: AccountModel): List<Contact.Extension> {
        // Read once, so the state check and the fallback use the same manager instance.
        val manager = extensionManager
        (manager.extensionsState.value as? ExtensionContactsState.ExtensionsReady)?.let {
            return it.extensions
        }
        // Fallback for the NotInitialised and Loading states.
        return withContext(Dispatchers.IO) {
            ExtensionContactParser.parse(manager.getExtensionsLocal(accountModel))
        }
    }
}
