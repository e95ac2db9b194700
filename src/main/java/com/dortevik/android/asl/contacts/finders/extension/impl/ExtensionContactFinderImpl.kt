/*
 * Answers extension lookups from a map of the account's extensions keyed by number, built on the
 * first lookup and reused for every later one.
 */
package com.dortevik.android.asl.contacts.finders.extension.impl

import com.dortevik.android.asl.contacts.data.extension.ExtensionContactsRepository
import com.dortevik.android.asl.contacts.domain.CommonContactsUtils
import com.dortevik.android.asl.contacts.domain.extension.toNumberMap
import com.dortevik.android.asl.contacts.finders.extension.ExtensionContactFinder
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.Contact
import kotlinx.coroutines.runBlocking

internal class ExtensionContactFinderImpl(
    private val extensionContactsRepository: ExtensionContactsRepository,
    accountModel: AccountModel?
) : ExtensionContactFinder {

    /**
     * The first access blocks its thread until the repository returns. With no account the map is
     * empty, so every lookup yields null.
     */
    private val extensionsMap: Map<String, Contact.Extension> by lazy {
        runBlocking {
            if (accountModel == null) {
                emptyMap()
            } else {
                extensionContactsRepository.getAllExtensions(accountModel).toNumberMap()
            }
        }
    }

    /**
     * The number is normalised before use as the map key.
     */
    override suspend fun find(number: String?): Contact.Extension? {
        return extensionsMap[CommonContactsUtils.getUnifiedNumber(number)]
    }
}
