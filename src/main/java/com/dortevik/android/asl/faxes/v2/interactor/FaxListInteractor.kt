/*
 * Gives fax screens their list-side operations by looking up the account and fax managers in the
 * service registry and forwarding each request with the current account. When no account is signed
 * in, account-bound calls return a LogoutError failure without reaching the fax manager. Fetched
 * fax lists are enriched with matching contacts before they are returned. Filter and refresh calls
 * and the two flows pass straight through to the fax manager.
 */
package com.dortevik.android.asl.faxes.v2.interactor

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.contacts.factory.ContactsFinderFactory
import com.dortevik.android.asl.contacts.factory.FinderType
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.faxes.v2.interactor.models.FaxBoxDomainModel
import com.dortevik.android.asl.faxes.v2.interactor.models.FaxDomainModel
import com.dortevik.android.asl.faxes.v2.managers.FaxManager
import com.dortevik.android.asl.faxes.v2.managers.FaxesEvent
import com.dortevik.android.asl.faxes.v2.managers.FaxesLoadingNotification
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.utils.ASLog
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

class FaxListInteractor {

    enum class FaxType {
        SENT, INBOX
    }

    /**
     * Looked up in the registry on every access, never cached; the cast throws if the registered
     * object is of another type.
     */
    private val accountManager: IAccountManager
        get() {
            return ServiceManager.getInstance().getManager("account") as IAccountManager
        }

    private val faxManager: FaxManager
        get() {
            return ServiceManager.getInstance().getManagerV2("fax_manager") as FaxManager
        }

    /**
     * Each read asks the fax manager for its flow again rather than holding one instance.
     */
    val faxesLoadingFlow: Flow<FaxesLoadingNotification>
        get() = faxManager.getFaxesLoadingFlow()

    val faxesEventsFlow: Flow<FaxesEvent>
        get() = faxManager.getFaxesEventsFlow()

    /**
     * A null list is skipped, so successful results with no data pass through unchanged.
     */
    private suspend fun processFaxList(faxes: List<FaxDomainModel>?) {
        faxes?.let { attachContactsToFaxes(it) }
    }

    /**
     * One finder is created per call and shared by all faxes; each fax's contact is set in place,
     * so the caller's list carries the contacts afterwards.
     */
    private suspend fun attachContactsToFaxes(faxes: List<FaxDomainModel>) {
        val finder = ContactsFinderFactory.create(FinderType.FAXES)
        for (fax in faxes) {
            val extension = fax.contactNumber
            val fromName = fax.contactName
            fax.contact = finder.find(extension, fromName)
        }
    }

    /**
     * Without a current account the fax manager is not called and LogoutError is returned.
     */
    suspend fun deleteFaxes(faxes: Map<String, FaxDomainModel.Type>): Result<List<String>> {
        val account = accountManager.currentAccount
        return account?.let {
            faxManager.deleteFaxes(it, faxes)
        } ?: run {
            Result.Failure(Error.LogoutError)
        }
    }

    suspend fun getFaxes(type: FaxType): Result<List<FaxDomainModel>> {
        val account = accountManager.currentAccount ?: return Result.Failure(Error.LogoutError)
        val result = when (type) {
            FaxType.SENT -> faxManager.getSentFaxes(account)
            FaxType.INBOX -> faxManager.getInboxFaxes(account)
        }
        // Only successful results are enriched, and since contacts are written into the same
        // objects, the original result is returned rather than a copy.
        if (result is Result.Success) {
            processFaxList(result.data)
        }
        return result
    }

    suspend fun loadFaxBoxes(): Result<List<FaxBoxDomainModel>> {
        ASLog.d("loadFaxBoxes")
        // Both the account lookup and the load run on the IO dispatcher; the labelled return exits
        // only the block, producing the failure as its value.
        return withContext(Dispatchers.IO) {
            val account = accountManager.currentAccount ?: return@withContext Result.Failure(Error.LogoutError)
            faxManager.loadFaxBoxes(account)
        }
    }

    suspend fun getFaxFile(id: String, type: FaxDomainModel.Type): Result<File> {
        return accountManager.currentAccount?.let {
            faxManager.getFaxFile(it, id, type)
        } ?: run {
            Result.Failure(Error.LogoutError)
        }
    }

    /**
     * Null bounds are forwarded as they are.
     */
    suspend fun setDateFilter(start: Long?, end: Long?) {
        ASLog.d("setDateFilter start = $start end = $end")
        faxManager.setDateFilter(start, end)
    }

    suspend fun refreshFaxes() {
        ASLog.d("refreshFaxes")
        faxManager.refreshFaxes()
    }

    suspend fun setSearchTemplate(serachTemplate: String) {
        ASLog.d("setSearchTemplate $serachTemplate")
        faxManager.setSearchTemplate(serachTemplate)
    }

    suspend fun setFaxBoxFilter(faxBoxId: String) {
        ASLog.d("setFaxBoxId $faxBoxId")
        faxManager.setFaxBoxFilter(faxBoxId)
    }
}
