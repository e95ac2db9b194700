/*
 * Keeps the company directory. readFromWeb asks the repository for the server's list and reads
 * storage back, readLocally reads storage and turns errors into an empty list, and publish turns a
 * list into sorted extension contacts in extensionsState. The public get and retrieve methods
 * differ in whether they prefer storage or the server, in whether they block or run on the IO
 * scope, and in whether they answer directly, as a Result, or as an event-bus post keyed by
 * requestId. Returned lists pass through filterFor, while the published state is never filtered.
 * isCompanyNumber and getExtensionContact answer from the published state only.
 */
package com.dortevik.android.asl.contacts.domain.extension

import android.content.Context
import com.dortevik.android.asl.contacts.data.extension.parser.ExtensionContactParser
import com.dortevik.android.asl.errorhandling.data.ExceptionHandler
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.events.CompanyGetListEvent
import com.dortevik.android.asl.events.CompanyGetListLocalEvent
import com.dortevik.android.asl.events.ContactUpdEvent
import com.dortevik.android.asl.executor.JobResult
import com.dortevik.android.asl.managers.AbsManager
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.models.webapi.ExtensionsModel
import com.dortevik.android.asl.repository.extension.ExtensionRepository
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.android.asl.utils.ContactUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The company directory: extensions read from the server through the extension repository, kept in
 * its storage and published as extension contacts.
 */
class ExtensionManagerImpl(
    context: Context,
    private val extensionRepository: ExtensionRepository
) : AbsManager(context), ExtensionManager {

    private val _extensionsState = MutableStateFlow<ExtensionContactsState>(ExtensionContactsState.NotInitialised)

    override val extensionsState: StateFlow<ExtensionContactsState>
        get() = _extensionsState

    /**
     * With a SupervisorJob, a failure in one launched refresh does not cancel the scope or the
     * other refreshes.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Publishes the stored extensions at once, then the server's.
     */
    override suspend fun initialize(accountModel: AccountModel): Unit = withContext(Dispatchers.IO) {
        // Only the first initialisation shows Loading. A later one keeps the current list visible
        // while it refreshes.
        if (_extensionsState.value is ExtensionContactsState.NotInitialised) {
            _extensionsState.value = ExtensionContactsState.Loading
        }
        val local = readLocally(accountModel)
        if (local.isNotEmpty()) publish(local)
        try {
            publish(readFromWeb(accountModel))
        } catch (e: Exception) {
            ASLog.e("ExtensionManager: can't update the company list", e)
            // When nothing is stored and the server fails, an empty ready list is published so the
            // state leaves Loading. When something was stored, the state already holds it.
            if (local.isEmpty()) {
                publish(local)
            }
        }
        Unit
    }

    override fun getCompanyList(
        forceRequest: Boolean,
        selfExclude: Boolean,
        isShowOnlyUsers: Boolean,
        callerExt: String?,
        account: AccountModel
    ): Result<ArrayList<ExtensionsModel.Extension>> {
        // Storage is read first even when forceRequest is set, because the stored list is also the
        // fallback data of the Failure result.
        val local = readLocally(account)
        // For example, with forceRequest false and 40 stored extensions, those 40 are published
        // and returned filtered, with no server call. An empty store goes to the server even
        // without forceRequest.
        if (!forceRequest && local.isNotEmpty()) {
            publish(local)
            return Result.Success(local.filterFor(account, selfExclude, isShowOnlyUsers, callerExt))
        }
        return try {
            val extensions = readFromWeb(account)
            publish(extensions)
            Result.Success(extensions.filterFor(account, selfExclude, isShowOnlyUsers, callerExt))
        } catch (e: Exception) {
            // The Failure result carries the stored list, filtered the same way as a success.
            Result.Failure(ExceptionHandler.handle(e), local.filterFor(account, selfExclude, isShowOnlyUsers, callerExt))
        }
    }

    /**
     * The server's list, or the stored one when the server can't be reached.
     */
    override fun retrieveCompanyList(
        selfExclude: Boolean,
        isShowOnlyUsers: Boolean,
        callerExt: String,
        account: AccountModel
    ): ArrayList<ExtensionsModel.Extension> {
        // Unlike getCompanyList, a server failure is only logged here. The stored list is returned
        // without being published, so the caller cannot tell that it was a fallback.
        val extensions = try {
            readFromWeb(account).also { publish(it) }
        } catch (e: Exception) {
            ASLog.e("ExtensionManager: can't retrieve the company list", e)
            readLocally(account)
        }
        return extensions.filterFor(account, selfExclude, isShowOnlyUsers, callerExt)
    }

    /**
     * Refreshes the list from the server and, when that worked, tells contact screens to reload.
     */
    override fun retrieveCompanyListAsync(account: AccountModel) {
        // ContactUpdEvent is posted only after a successful publish. On failure the state is left
        // as it was.
        coroutineScope.launch {
            try {
                publish(readFromWeb(account))
                eventBus.post(ContactUpdEvent())
            } catch (e: Exception) {
                ASLog.e("ExtensionManager: can't retrieve the company list", e)
            }
        }
    }

    /**
     * The reply comes as a CompanyGetListEvent for requestId, with the stored list on failure.
     */
    override fun retrieveCompanyListAsync(
        requestId: String,
        selfExclude: Boolean,
        isShowOnlyUsers: Boolean,
        callerExt: String,
        account: AccountModel
    ) {
        coroutineScope.launch {
            // Tells the receiver whether the list came from the server (true) or from storage
            // after a failure (false).
            val status = JobResult<ArrayList<ExtensionsModel.Extension>>()
            val extensions = try {
                readFromWeb(account).also {
                    publish(it)
                    status.setSuccess(true)
                }
            } catch (e: Exception) {
                ASLog.e("ExtensionManager: can't retrieve the company list", e)
                status.setSuccess(false)
                readLocally(account)
            }
            eventBus.post(
                CompanyGetListEvent(
                    extensions.filterFor(account, selfExclude, isShowOnlyUsers, callerExt),
                    status,
                    requestId
                )
            )
        }
    }

    override fun getExtensionsLocal(
        selfExclude: Boolean,
        isShowOnlyUsers: Boolean,
        callerExt: String,
        account: AccountModel
    ): ArrayList<ExtensionsModel.Extension> =
        readLocally(account).filterFor(account, selfExclude, isShowOnlyUsers, callerExt)

    /**
     * Unfiltered stored list. An empty list also stands for a read error.
     */
    override fun getExtensionsLocal(account: AccountModel): ArrayList<ExtensionsModel.Extension> =
        readLocally(account)

    /**
     * The reply comes as a CompanyGetListLocalEvent for requestId.
     */
    override fun getExtensionsLocalAsync(
        requestId: String,
        selfExclude: Boolean,
        isShowOnlyUsers: Boolean,
        callerExt: String,
        account: AccountModel
    ) {
        coroutineScope.launch {
            val extensions = getExtensionsLocal(selfExclude, isShowOnlyUsers, callerExt, account)
            eventBus.post(CompanyGetListLocalEvent(extensions, requestId))
        }
    }

    /**
     * The held contact with the same extension, or the given one when it is not held.
     */
    override fun getExtensionContact(contact: Contact.Extension): Contact.Extension =
        _extensionsState.value.getExtensions().firstOrNull { it.extension == contact.extension } ?: contact

    /**
     * True when the number is a company extension or one of the extensions' direct or fax numbers.
     */
    override fun isCompanyNumber(number: String): Boolean {
        // An empty number is rejected up front. Otherwise, an exact extension match, or a
        // ContactUtils.compareNumbers match on any attached direct or fax number, counts.
        if (number.isEmpty()) return false
        return _extensionsState.value.getExtensions().any { contact ->
            contact.extension == number || contact.numbers.any { ContactUtils.compareNumbers(it.number, number) }
        }
    }

    private fun readLocally(account: AccountModel): ArrayList<ExtensionsModel.Extension> =
        try {
            extensionRepository.getLocally(account)
        } catch (e: Exception) {
            ASLog.e("ExtensionManager: can't read the stored company list", e)
            ArrayList()
        }

    /**
     * The web call stores the list; reading it back attaches the stored direct and fax numbers.
     */
    private fun readFromWeb(account: AccountModel): ArrayList<ExtensionsModel.Extension> {
        val fromWeb = extensionRepository.getFromWeb(account)
        // If the read-back gives nothing, because the store is empty or readLocally logged an
        // error, the server's list is used as returned.
        return readLocally(account).ifEmpty { fromWeb }
    }

    private fun publish(extensions: List<ExtensionsModel.Extension>) {
        // The list is copied for the parser and sorted by extension, so the published order does
        // not depend on server or storage order. StateFlow emits only when the new value differs
        // from the current one.
        _extensionsState.value = ExtensionContactsState.ExtensionsReady(
            ExtensionContactParser.parse(ArrayList(extensions)).sortedBy { it.extension }
        )
    }

    private fun List<ExtensionsModel.Extension>.filterFor(
        account: AccountModel,
        selfExclude: Boolean,
        isShowOnlyUsers: Boolean,
        callerExt: String?
    ): ArrayList<ExtensionsModel.Extension> = filterTo(ArrayList()) { extension ->
        val number = extension.number
        // An extension is kept unless an active filter matches it. The filters drop the account's
        // own extension when selfExclude is set, any type that does not parse as USER when
        // isShowOnlyUsers is set, and the callerExt number when callerExt is non-empty. Unknown or
        // empty types parse as USER and are kept. For example, selfExclude with account extension
        // 101 drops only the entry numbered 101.
        !(selfExclude && number == account.extension) &&
            !(isShowOnlyUsers && ExtensionType.parse(extension.type) != ExtensionType.USER) &&
            !(!callerExt.isNullOrEmpty() && number == callerExt)
    }
}
