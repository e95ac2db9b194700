/*
 * Defines a component that loads company extensions for an account and publishes them as a
 * StateFlow of ExtensionContactsState. Lists come in several forms: a Result-wrapped fetch that
 * can force a request, plain remote or local retrievals, and async variants that return nothing.
 */
package com.dortevik.android.asl.contacts.domain.extension

import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.models.webapi.ExtensionsModel
import kotlinx.coroutines.flow.StateFlow

interface ExtensionManager {

    val extensionsState: StateFlow<ExtensionContactsState>

    suspend fun initialize(accountModel: AccountModel)

    /**
     * Only this member takes a nullable callerExt and wraps its list in Result, while the other
     * list members return a bare ArrayList.
     */
    fun getCompanyList(
        forceRequest: Boolean,
        selfExclude: Boolean,
        isShowOnlyUsers: Boolean,
        callerExt: String?,
        account: AccountModel
    ): Result<ArrayList<ExtensionsModel.Extension>>

    fun retrieveCompanyList(
        selfExclude: Boolean,
        isShowOnlyUsers: Boolean,
        callerExt: String,
        account: AccountModel
    ): ArrayList<ExtensionsModel.Extension>

    fun retrieveCompanyListAsync(account: AccountModel)

    /**
     * Takes the same filter flags as retrieveCompanyList plus a requestId, which the one-argument
     * overload lacks.
     */
    fun retrieveCompanyListAsync(
        requestId: String,
        selfExclude: Boolean,
        isShowOnlyUsers: Boolean,
        callerExt: String,
        account: AccountModel
    )

    fun getExtensionsLocal(
        selfExclude: Boolean,
        isShowOnlyUsers: Boolean,
        callerExt: String,
        account: AccountModel
    ): ArrayList<ExtensionsModel.Extension>

    fun getExtensionsLocal(account: AccountModel): ArrayList<ExtensionsModel.Extension>

    fun getExtensionsLocalAsync(
        requestId: String,
        selfExclude: Boolean,
        isShowOnlyUsers: Boolean,
        callerExt: String,
        account: AccountModel
    )

    fun getExtensionContact(contact: Contact.Extension): Contact.Extension

    fun isCompanyNumber(number: String): Boolean
}
