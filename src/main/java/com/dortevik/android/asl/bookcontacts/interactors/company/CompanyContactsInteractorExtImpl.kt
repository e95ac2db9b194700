/*
 * Loads the company extension list for the signed-in account on the IO dispatcher and converts it
 * to contact extensions. The managers are looked up from the service registry each time they are
 * used. A failed load still returns its error, together with whatever cached entries could be
 * parsed.
 */
package com.dortevik.android.asl.bookcontacts.interactors.company

import com.dortevik.android.asl.account.managers.AccountManager
import com.dortevik.android.asl.contacts.data.extension.parser.ExtensionContactParser
import com.dortevik.android.asl.contacts.domain.extension.ExtensionManager
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.models.Contact
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CompanyContactsInteractorExtImpl : CompanyContactsInteractor {

    /**
     * Each getter queries the registry again, so no manager reference is kept between calls.
     */
    private val serviceManager: ServiceManager
        get() = ServiceManager.getInstance()
    private val accountManager: AccountManager
        get() {
            return serviceManager.getManager("account") as AccountManager
        }
    private val extensionManager: ExtensionManager
        get() = serviceManager.getManager("extension_manager") as ExtensionManager

    override suspend fun getCompanyContacts(
        showOnlyUsers: Boolean,
        callerExt: String?,
        forceRequest: Boolean
    ): Result<List<Contact.Extension>> = withContext(Dispatchers.IO) {
        val currentAccount = accountManager.currentAccount
            ?: return@withContext Result.Failure(com.dortevik.android.asl.errorhandling.domain.Error.LogoutError,  emptyList())

        return@withContext when(val result =extensionManager.getCompanyList(forceRequest, true, showOnlyUsers, callerExt, currentAccount)){
            is Result.Success -> Result.Success(ExtensionContactParser.parse(ArrayList(result.data ?: emptyList())))
            is Result.Failure -> Result.Failure(result.error, ExtensionContactParser.parse(ArrayList(result.cachedData ?: emptyList())))
        }

    }

}
