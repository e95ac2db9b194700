/*
 * Loads fax boxes and faxes from the fax REST API through one lazily built Retrofit client, and
 * keeps per-account read state in two SQLite tables reached through the model storage manager.
 * Inbox loads go through syncInbox. It records unseen fax ids and, on a box's first load, marks
 * the box loaded so that box's existing faxes are stored as read. The same load refreshes the
 * in-memory boxFaxIds map that unreadCount reads, so a box's count is only current after its inbox
 * was loaded in this instance. Public calls run on the IO dispatcher and return Result instead of
 * throwing.
 */
package com.dortevik.android.asl.faxes.v2.data

import com.dortevik.android.asl.base.api.ApiServiceDI
import com.dortevik.android.asl.callflows.v2.data.api.models.CallFlowsResponse
import com.dortevik.android.asl.errorhandling.data.ExceptionHandler
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.faxes.v2.apis.FaxFilesDataSource
import com.dortevik.android.asl.faxes.v2.data.api.FaxesApi
import com.dortevik.android.asl.faxes.v2.data.api.models.FaxBoxWebModel
import com.dortevik.android.asl.faxes.v2.data.api.models.FaxWebModel
import com.dortevik.android.asl.faxes.v2.data.db.LoadedFaxBoxDbModel
import com.dortevik.android.asl.faxes.v2.data.db.ReadFaxDbModel
import com.dortevik.android.asl.faxes.v2.interactor.models.FaxBoxDomainModel
import com.dortevik.android.asl.faxes.v2.interactor.models.FaxDomainModel
import com.dortevik.android.asl.managers.ModelStorageManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.web.WebAPIHelper
import com.dortevik.android.asl.models.AccountModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import java.io.File

/**
 * Fax boxes and faxes on the server, downloaded fax files, and which inbound faxes are unread
 * (table_faxes, per account login and extension).
 */
class FaxesRepository(
    private val faxFilesDataSource: FaxFilesDataSource
) {

    /**
     * The callflows that deliver calls to fax boxes; their numbers are the boxes' fax numbers.
     */
    internal interface FaxBoxCallflowsApi {
        /**
         * The filter_type query defaults to faxbox, so callers pass only the account id.
         */
        @GET("accounts/{account_id}/callflows")
        suspend fun getFaxBoxCallflows(
            @Path("account_id") accountId: String,
            @Query("filter_type") type: String = "faxbox"
        ): CallFlowsResponse
    }

    /**
     * Looked up from the service manager on each access rather than held in a field.
     */
    private val storageManager: ModelStorageManager
        get() = ServiceManager.getInstance().getManager("model_storage") as ModelStorageManager

    private val di = ApiServiceDI()

    /**
     * Built on first use from the DI web URL and interceptors; api and callflowsApi both share
     * this client.
     */
    private val retrofit by lazy {
        WebAPIHelper.getInstance().getRetrofit(di.getWebUrl(), di.interceptors.toTypedArray())
    }

    /**
     * Public so KazooSendFaxRepository can send faxes through the same client.
     */
    val api: FaxesApi by lazy { retrofit.create(FaxesApi::class.java) }

    private val callflowsApi: FaxBoxCallflowsApi by lazy { retrofit.create(FaxBoxCallflowsApi::class.java) }

    /**
     * The user's own boxes and the shared ones (without an owner), with their unread counts.
     */
    suspend fun getFaxBoxes(account: AccountModel): Result<List<FaxBoxDomainModel>> = request {
        // Throws when the account has no id; request turns that into a Failure.
        val accountId = account.requireAccountId()
        // A failed callflow lookup is swallowed so the box list still loads; each box's numbers
        // then come only from its caller id.
        val callflows = try {
            callflowsApi.getFaxBoxCallflows(accountId).callFlowsList
        } catch (e: Exception) {
            emptyList()
        }
        // Keeps boxes that have an id and are either ownerless or owned by this account's owner.
        // Each box's numbers are its non-empty caller id, then the numbers of callflows matching
        // its name or, for an owned box, its owner, without duplicates. Example: caller id 100 and
        // a callflow with 100 and 200 give [100, 200].
        api.getFaxBoxes(accountId).data.orEmpty()
            .filterNotNull()
            .filter { !it.id.isNullOrEmpty() && (it.ownerId.isNullOrEmpty() || it.ownerId == account.ownerId) }
            .map { box ->
                val numbers = (listOfNotNull(box.callerId?.takeIf { it.isNotEmpty() }) +
                    callflows.filter { it.name == box.name || (!box.ownerId.isNullOrEmpty() && it.ownerId == box.ownerId) }
                        .flatMap { it.numbers.orEmpty().filterNotNull() }).distinct()
                // Never actually empty here, since boxes without an id were filtered out above.
                val boxId = box.id.orEmpty()
                // Loads the box's inbox first, so boxFaxIds and the stored states are current
                // before the unread count is taken; this also records newly seen faxes.
                syncInbox(account, boxId, null, null)
                box.toDomainModel(account, numbers, unreadCount(account, boxId))
            }
    }

    /**
     * Inbound faxes of a box; in a box loaded for the first time every fax counts as read.
     */
    suspend fun getInboxFaxes(
        account: AccountModel,
        faxBoxId: String?,
        createdFrom: Long?,
        createdTo: Long?
    ): Result<List<FaxDomainModel>> = request {
        // A fax whose id has no stored state is shown as read.
        val (faxes, states) = syncInbox(account, faxBoxId, createdFrom, createdTo)
        faxes.mapNotNull { it.toDomainModel(FaxDomainModel.Type.INBOX, states[it.id] ?: false) }
            .sortedByDescending { it.date }
    }

    /**
     * Reads a box's inbound faxes and records the ones seen for the first time: unread, or read
     * when the box itself is loaded for the first time.
     */
    private suspend fun syncInbox(
        account: AccountModel,
        faxBoxId: String?,
        createdFrom: Long?,
        createdTo: Long?
    ): Pair<List<FaxWebModel>, Map<String, Boolean>> {
        // For a specific box this also replaces that box's entry in boxFaxIds.
        val faxes = loadFolder(account, INBOX, faxBoxId, createdFrom, createdTo)
        // A null box id never counts as a first load, so faxes first seen in an unfiltered load
        // are stored as unread.
        val firstLoad = faxBoxId != null && !isBoxLoaded(account, faxBoxId)
        // Read before inserting, so the returned map is the stored states plus the new ones
        // without a second query.
        val known = readStates(account)
        // Example: the first load of a box with faxes a and b stores both with isUnread false; a
        // later load that also returns c stores only c, with isUnread true.
        val newStates = faxes.mapNotNull { it.id }.filter { it !in known }
            .map { ReadFaxDbModel(account.loginOrEmpty(), account.extensionOrEmpty(), it, isUnread = !firstLoad) }
        if (newStates.isNotEmpty()) storageManager.insertData(ArrayList(newStates))
        // The marker is written after the states, so later loads of this box store new faxes as
        // unread.
        if (firstLoad && faxBoxId != null) {
            storageManager.insertData(arrayListOf(LoadedFaxBoxDbModel(account.loginOrEmpty(), account.extensionOrEmpty(), faxBoxId)))
        }
        return faxes to (known + newStates.associate { it.faxId to it.isUnread })
    }

    suspend fun getSentFaxes(
        account: AccountModel,
        faxBoxId: String?,
        createdFrom: Long?,
        createdTo: Long?
    ): Result<List<FaxDomainModel>> = request {
        // Sent faxes have no read state, so each is mapped as not unread.
        loadFolder(account, OUTBOX, faxBoxId, createdFrom, createdTo)
            .mapNotNull { it.toDomainModel(FaxDomainModel.Type.SENT, false) }
            .sortedByDescending { it.date }
    }

    /**
     * The fax as a PDF file, downloaded once; opening an inbound fax marks it read.
     */
    suspend fun getFaxFile(account: AccountModel, faxId: String, type: FaxDomainModel.Type): Result<File> = request {
        // A cached file is reused unless it is missing or zero bytes long; an empty file is
        // downloaded again.
        val file = faxFilesDataSource.getFaxFile(faxId)
        if (!file.exists() || file.length() == 0L) {
            val body = api.getFaxFile(account.requireAccountId(), type.folder(), faxId)
            // createFile reporting false becomes an IOException, which request turns into a
            // Failure.
            if (!faxFilesDataSource.createFile(file, body.byteStream())) {
                throw java.io.IOException("Can't store fax $faxId")
            }
        }
        // Only inbound faxes are marked read, and only after the file is available.
        if (type == FaxDomainModel.Type.INBOX) markRead(account, faxId)
        file
    }

    /**
     * Deletes each fax; the result lists the ids that were deleted.
     */
    suspend fun deleteFaxes(account: AccountModel, faxes: Map<String, FaxDomainModel.Type>): Result<List<String>> =
        withContext(Dispatchers.IO) {
            // Checked here rather than through requireAccountId, so a missing id yields
            // LogoutError instead of going through ExceptionHandler.
            val accountId = account.accountId
            if (accountId.isNullOrEmpty()) return@withContext Result.Failure(Error.LogoutError)
            val deleted = mutableListOf<String>()
            var lastError: Error? = null
            // Each fax is deleted on its own; a failure is recorded and the loop goes on with the
            // rest.
            faxes.forEach { (faxId, type) ->
                try {
                    api.deleteFax(accountId, type.folder(), faxId)
                    deleted += faxId
                    // The read-state row is dropped only after the server delete succeeded.
                    storageManager.deleteData(ReadFaxDbModel(account.loginOrEmpty(), account.extensionOrEmpty(), faxId, false))
                } catch (e: Exception) {
                    // Only the most recent error is kept.
                    lastError = ExceptionHandler.handle(e)
                }
            }
            // Cached files are removed only for the faxes the server deleted.
            faxFilesDataSource.deleteLoadedFaxes(deleted)
            val error = lastError
            // Failure only when nothing was deleted and some delete failed. A partial success
            // returns the deleted ids and drops the error, and an empty map yields Success with an
            // empty list.
            if (deleted.isEmpty() && error != null) Result.Failure(error) else Result.Success(deleted.toList())
        }

    /**
     * Unread inbound faxes of the box as last loaded.
     */
    fun unreadCount(account: AccountModel, faxBoxId: String): Int {
        val states = readStates(account)
        // Counts the ids of the box's last loaded inbox whose stored state is unread. A box not
        // loaded in this instance, or an id with no stored state, adds 0.
        return boxFaxIds[faxBoxId].orEmpty().count { states[it] == true }
    }

    fun markRead(account: AccountModel, faxId: String) {
        val model = ReadFaxDbModel(account.loginOrEmpty(), account.extensionOrEmpty(), faxId, false)
        // Delete then insert leaves the fax stored as read whether or not a row existed before.
        storageManager.deleteData(model)
        storageManager.insertData(arrayListOf(model))
    }

    /**
     * Fax ids per box as last loaded, to count unread faxes per box.
     */
    private val boxFaxIds = java.util.concurrent.ConcurrentHashMap<String, Set<String>>()

    /**
     * Returns only faxes with a non-empty id.
     */
    private suspend fun loadFolder(
        account: AccountModel,
        folder: String,
        faxBoxId: String?,
        createdFrom: Long?,
        createdTo: Long?
    ): List<FaxWebModel> {
        // Converts the optional millisecond bounds to Gregorian seconds: createdFrom 5000 becomes
        // 5 + GREGORIAN_EPOCH_OFFSET. Null bounds stay null and drop out of the query.
        val faxes = api.getFaxes(
            accountId = account.requireAccountId(),
            folder = folder,
            faxBoxId = faxBoxId,
            createdFrom = createdFrom?.let { it / 1000 + GREGORIAN_EPOCH_OFFSET },
            createdTo = createdTo?.let { it / 1000 + GREGORIAN_EPOCH_OFFSET }
        ).data.orEmpty().filterNotNull().filter { !it.id.isNullOrEmpty() }
        // Only inbox loads for a specific box update boxFaxIds. Each replaces the box's set, so a
        // date-limited load narrows it to that range's ids.
        if (folder == INBOX && faxBoxId != null) {
            boxFaxIds[faxBoxId] = faxes.mapNotNull { it.id }.toSet()
        }
        return faxes
    }

    /**
     * Reads every table_faxes row of the login and extension, via an empty fax id template, as
     * faxId to isUnread.
     */
    private fun readStates(account: AccountModel): Map<String, Boolean> =
        storageManager.getCollectionFiltered(
            ReadFaxDbModel(account.loginOrEmpty(), account.extensionOrEmpty(), "", false),
            mapOf(
                ReadFaxDbModel.KEY_ACCOUNT_NUMBER to account.loginOrEmpty(),
                ReadFaxDbModel.KEY_ACCOUNT_EXTENSION to account.extensionOrEmpty()
            )
        ).filterIsInstance<ReadFaxDbModel>().associate { it.faxId to it.isUnread }

    /**
     * True when any loaded marker matches this login, extension and box id.
     */
    private fun isBoxLoaded(account: AccountModel, faxBoxId: String): Boolean =
        storageManager.getCollectionFiltered(
            LoadedFaxBoxDbModel(account.loginOrEmpty(), account.extensionOrEmpty(), faxBoxId),
            mapOf(
                LoadedFaxBoxDbModel.KEY_ACCOUNT_NUMBER to account.loginOrEmpty(),
                LoadedFaxBoxDbModel.KEY_ACCOUNT_EXTENSION to account.extensionOrEmpty(),
                LoadedFaxBoxDbModel.KEY_FAX_BOX_ID to faxBoxId
            )
        ).isNotEmpty()

    /**
     * USER only when the box has an owner equal to the account's. After the filter in getFaxBoxes,
     * every other kept box is ownerless and becomes COMMON.
     */
    private fun FaxBoxWebModel.toDomainModel(account: AccountModel, numbers: List<String>, unread: Int) =
        FaxBoxDomainModel(
            id = id.orEmpty(),
            name = name,
            faxNumbers = numbers,
            unreadCount = unread,
            type = if (!ownerId.isNullOrEmpty() && ownerId == account.ownerId) FaxBoxDomainModel.Type.USER
            else FaxBoxDomainModel.Type.COMMON
        )

    private fun FaxWebModel.toDomainModel(type: FaxDomainModel.Type, unread: Boolean): FaxDomainModel? {
        // A missing id gives null, which the mapNotNull callers drop.
        val faxId = id ?: return null
        // Inbound faxes take the sender as contact, sent faxes the receiver.
        val isInbox = type == FaxDomainModel.Type.INBOX
        // Gregorian seconds become milliseconds: created = GREGORIAN_EPOCH_OFFSET + 5 gives date
        // 5000. A missing created gives 0, and missing pages give 0.
        return FaxDomainModel(
            id = faxId,
            type = type,
            faxBoxId = faxBoxId,
            contactNumber = (if (isInbox) fromNumber else toNumber).orEmpty(),
            contactName = if (isInbox) fromName else toName,
            date = created?.let { (it - GREGORIAN_EPOCH_OFFSET) * 1000 } ?: 0L,
            pages = pages ?: 0,
            status = status,
            isUnread = unread
        )
    }

    /**
     * Maps the domain type to the folder segment of the API path.
     */
    private fun FaxDomainModel.Type.folder(): String = when (this) {
        FaxDomainModel.Type.INBOX -> INBOX
        FaxDomainModel.Type.SENT -> OUTBOX
    }

    /**
     * An empty id counts as missing.
     */
    private fun AccountModel.requireAccountId(): String =
        accountId?.takeIf { it.isNotEmpty() } ?: throw IllegalStateException("No account id")

    /**
     * Null login or extension becomes an empty string, so it can be stored and matched as a column
     * value.
     */
    private fun AccountModel.loginOrEmpty(): String = login.orEmpty()

    private fun AccountModel.extensionOrEmpty(): String = extension.orEmpty()

    /**
     * Runs block on the IO dispatcher and turns any Exception into a Failure through
     * ExceptionHandler.
     */
    private suspend fun <T> request(block: suspend () -> T): Result<T> = withContext(Dispatchers.IO) {
        try {
            Result.Success(block())
        } catch (e: Exception) {
            Result.Failure(ExceptionHandler.handle(e))
        }
    }

    companion object {
        private const val INBOX = "inbox"
        private const val OUTBOX = "outbox"
        /**
         * Seconds added to Unix seconds to get the Gregorian seconds the fax API uses, and
         * subtracted on the way back.
         */
        private const val GREGORIAN_EPOCH_OFFSET = 62167219200L
    }
}
