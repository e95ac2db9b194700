/*
 * Wraps the fax repositories in one stateful facade for the fax screens. Each repository call runs
 * inside loading, which brackets it with a start and a finish on the loading flow, while changes
 * of selection, filters and unread counts go out on the events flow. The list calls read the
 * selected box id and date range when called, fetch from the repository, then apply the search
 * text locally. The box filter, getSender and sendFax look the selected id up in the cached box
 * list, so they find no box until loadFaxBoxes has filled it. onCleared resets the shared state
 * for the next account.
 */
package com.dortevik.android.asl.faxes.v2.managers

import android.content.Context
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.faxes.v2.apis.FaxFilesDataSource
import com.dortevik.android.asl.faxes.v2.data.FaxesRepository
import com.dortevik.android.asl.faxes.v2.data.KazooSendFaxRepository
import com.dortevik.android.asl.faxes.v2.interactor.models.FaxBoxDomainModel
import com.dortevik.android.asl.faxes.v2.interactor.models.FaxDomainModel
import com.dortevik.android.asl.faxes.v2.interactor.models.sending.AttachedFile
import com.dortevik.android.asl.faxes.v2.interactor.models.sending.Sender
import com.dortevik.android.asl.managers.PreferencesManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.models.AccountModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Kazoo faxes. The selected box, date range and search text are kept here and apply to both
 * lists; sender settings are kept in preferences.
 */
class FaxManagerImpl(context: Context) : FaxManager {

    /**
     * The same data source instance is given to both repositories and is used by
     * retrieveAttachedFiles.
     */
    private val faxFilesDataSource = FaxFilesDataSource(context.applicationContext)
    private val repository = FaxesRepository(faxFilesDataSource)
    private val sendFaxRepository: SendFaxRepository = KazooSendFaxRepository(faxFilesDataSource, repository)

    /**
     * With no replay, values emitted while nobody collects are dropped; the extra buffer lets emit
     * return without suspending while up to 16 values wait for slow collectors.
     */
    private val loadingFlow = MutableSharedFlow<FaxesLoadingNotification>(extraBufferCapacity = EVENTS_BUFFER)
    private val eventsFlow = MutableSharedFlow<FaxesEvent>(extraBufferCapacity = EVENTS_BUFFER)

    /**
     * Looked up through ServiceManager on every access rather than held.
     */
    private val preferencesManager: PreferencesManager
        get() = ServiceManager.getInstance().getManager("preference") as PreferencesManager

    /**
     * Volatile so a value written on one thread is seen by coroutines running on others.
     */
    @Volatile
    private var faxBoxes: List<FaxBoxDomainModel> = emptyList()

    @Volatile
    private var selectedFaxBoxId: String? = null

    @Volatile
    private var dateRange: Pair<Long?, Long?> = null to null

    @Volatile
    private var searchTemplate: String = ""

    override fun getFaxesLoadingFlow(): Flow<FaxesLoadingNotification> = loadingFlow.asSharedFlow()

    override fun getFaxesEventsFlow(): Flow<FaxesEvent> = eventsFlow.asSharedFlow()

    /**
     * Keeps the current box if it is still listed, else takes the first USER box, else the first
     * box. For example, with boxes [A, B(USER)] and nothing selected, B is chosen and
     * OnFaxBoxChanged(B) is sent; reloading the same list keeps B and sends
     * OnFaxBoxCountChanged(B). A failure leaves the cache and selection untouched and sends no
     * event.
     */
    override suspend fun loadFaxBoxes(account: AccountModel): Result<List<FaxBoxDomainModel>> = loading {
        val result = repository.getFaxBoxes(account)
        if (result is Result.Success) {
            val boxes = result.data.orEmpty()
            faxBoxes = boxes
            val selected = boxes.firstOrNull { it.id == selectedFaxBoxId }
                ?: boxes.firstOrNull { it.type == FaxBoxDomainModel.Type.USER }
                ?: boxes.firstOrNull()
            val changed = selected?.id != selectedFaxBoxId
            selectedFaxBoxId = selected?.id
            eventsFlow.emit(if (changed) FaxesEvent.OnFaxBoxChanged(selected) else FaxesEvent.OnFaxBoxCountChanged(selected))
        }
        result
    }

    /**
     * The unread count is read again after the fetch, whether or not the fetch succeeded.
     */
    override suspend fun getInboxFaxes(account: AccountModel): Result<List<FaxDomainModel>> = loading {
        val (from, to) = dateRange
        val result = repository.getInboxFaxes(account, selectedFaxBoxId, from, to)
        updateSelectedCount(account)
        result.filtered()
    }

    /**
     * Unlike the inbox, this does not re-read the unread count.
     */
    override suspend fun getSentFaxes(account: AccountModel): Result<List<FaxDomainModel>> = loading {
        val (from, to) = dateRange
        repository.getSentFaxes(account, selectedFaxBoxId, from, to).filtered()
    }

    override suspend fun deleteFaxes(
        account: AccountModel,
        faxes: Map<String, FaxDomainModel.Type>
    ): Result<List<String>> = loading {
        // The unread count is re-read whatever the delete result.
        val result = repository.deleteFaxes(account, faxes)
        updateSelectedCount(account)
        result
    }

    override suspend fun getFaxFile(account: AccountModel, id: String, type: FaxDomainModel.Type): Result<File> = loading {
        val result = repository.getFaxFile(account, id, type)
        // Only inbox downloads re-read the unread count.
        if (type == FaxDomainModel.Type.INBOX) updateSelectedCount(account)
        result
    }

    /**
     * Only stores the range, without checking start against end; screens fetch again on the event
     * and the list calls pick the range up.
     */
    override suspend fun setDateFilter(start: Long?, end: Long?) {
        dateRange = start to end
        eventsFlow.emit(FaxesEvent.OnNewDateRange)
    }

    override suspend fun refreshFaxes() {
        eventsFlow.emit(FaxesEvent.OnRefreshFaxes)
    }

    override suspend fun setSearchTemplate(searchTemplate: String) {
        // Trimmed, so a text of only spaces becomes empty and turns the search filter off.
        this.searchTemplate = searchTemplate.trim()
        eventsFlow.emit(FaxesEvent.OnNewSearchTemplate(this.searchTemplate))
    }

    override suspend fun setFaxBoxFilter(faxBoxId: String) {
        // Re-selecting the current box sends nothing. An id missing from the cache is still
        // stored, and the event then carries null.
        if (faxBoxId == selectedFaxBoxId) return
        selectedFaxBoxId = faxBoxId
        eventsFlow.emit(FaxesEvent.OnFaxBoxChanged(faxBoxes.firstOrNull { it.id == faxBoxId }))
    }

    override suspend fun processFaxPush(faxId: String?) {
        // Without a current account nothing happens; otherwise the boxes are reloaded, which sends
        // its own box event, before screens are told to refresh.
        val account = (ServiceManager.getInstance().getManager("account") as IAccountManager).currentAccount ?: return
        loadFaxBoxes(account)
        eventsFlow.emit(FaxesEvent.OnRefreshFaxes)
    }

    override suspend fun retrieveAttachedFiles(files: List<String>): List<AttachedFile> =
        withContext(Dispatchers.IO) { faxFilesDataSource.retrieveAttachedFiles(files) }

    override fun saveSenderSettings(address: String, company: String, footNotes: String) {
        // Each value is written under its own key, so getSender reads them back one by one.
        preferencesManager.putString(KEY_SENDER_ADDRESS, address)
        preferencesManager.putString(KEY_SENDER_COMPANY, company)
        preferencesManager.putString(KEY_SENDER_FOOT_NOTES, footNotes)
    }

    override fun getDefaultFootNotes(): String = preferencesManager.getString(KEY_SENDER_FOOT_NOTES, "").orEmpty()

    /**
     * Null without a selected fax box, since faxes go out from its numbers. The boxes are loaded
     * first when the faxes screen has not loaded them (a fax sent from contact details).
     */
    override suspend fun getSender(account: AccountModel): Sender? {
        if (faxBoxes.isEmpty()) loadFaxBoxes(account)
        val box = selectedFaxBox() ?: return null
        // The active number starts as the box's first number, or empty when the box has none.
        val numbers = box.faxNumbers.orEmpty()
        return Sender(
            name = account.displayName.orEmpty(),
            faxNumbers = numbers,
            activeFaxNumber = numbers.firstOrNull().orEmpty(),
            address = preferencesManager.getString(KEY_SENDER_ADDRESS, "").orEmpty(),
            company = preferencesManager.getString(KEY_SENDER_COMPANY, "").orEmpty(),
            footNotes = getDefaultFootNotes()
        )
    }

    override suspend fun sendFax(
        account: AccountModel,
        sender: Sender,
        receiverName: String,
        receiverFax: String,
        coverPage: File?,
        files: List<AttachedFile>
    ): Result<Boolean> = loading {
        // Fails before anything is sent when the selected id matches no cached box; returning from
        // the lambda still passes through loading's finally.
        val box = selectedFaxBox() ?: return@loading Result.Failure(Error.IncorrectDataError)
        sendFaxRepository.sendFax(account, box, sender, receiverName, receiverFax, coverPage, files)
    }

    override suspend fun faxSentSuccess() {
        eventsFlow.emit(FaxesEvent.FaxSentSuccess)
    }

    override fun onCleared() {
        // Only the state is reset; the flows and their collectors are kept.
        faxBoxes = emptyList()
        selectedFaxBoxId = null
        dateRange = null to null
        searchTemplate = ""
    }

    /**
     * Null when nothing is selected or the id is not in the cache.
     */
    private fun selectedFaxBox(): FaxBoxDomainModel? = faxBoxes.firstOrNull { it.id == selectedFaxBoxId }

    private suspend fun updateSelectedCount(account: AccountModel) {
        // A single round trip for the selected box only. For example, if box B is cached with 3
        // unread and the repository returns 2, the list is rebuilt, stored and
        // OnFaxBoxCountChanged(B with 2) is sent; if it returns 3, the lists compare equal and
        // nothing is sent.
        val boxId = selectedFaxBoxId ?: return
        val count = repository.unreadCount(account, boxId)
        val updated = faxBoxes.map { if (it.id == boxId) it.copy(unreadCount = count) else it }
        if (updated != faxBoxes) {
            faxBoxes = updated
            eventsFlow.emit(FaxesEvent.OnFaxBoxCountChanged(selectedFaxBox()))
        }
    }

    private fun Result<List<FaxDomainModel>>.filtered(): Result<List<FaxDomainModel>> {
        // Read once, so one filtering pass uses a single value. Failures and an empty text pass
        // through unchanged.
        val template = searchTemplate
        if (template.isEmpty() || this !is Result.Success) return this
        // A fax is kept when its number or name contains the text, ignoring case: "ann" keeps a
        // fax from "Joanna"; a null name never matches.
        return Result.Success(data.orEmpty().filter { fax ->
            fax.contactNumber.contains(template, ignoreCase = true) ||
                fax.contactName?.contains(template, ignoreCase = true) == true
        })
    }

    /**
     * The finish is emitted in finally, so every start is paired with a finish whether the block
     * returns or throws.
     */
    private suspend fun <T> loading(block: suspend () -> T): T {
        loadingFlow.emit(FaxesLoadingNotification.OnUpdateDataStart)
        try {
            return block()
        } finally {
            loadingFlow.emit(FaxesLoadingNotification.OnUpdateDataFinish)
        }
    }

    companion object {
        /**
         * Extra buffer slots of both flows, and the preference keys of the sender settings.
         */
        private const val EVENTS_BUFFER = 16
        private const val KEY_SENDER_ADDRESS = "key_fax_sender_address"
        private const val KEY_SENDER_COMPANY = "key_fax_sender_company"
        private const val KEY_SENDER_FOOT_NOTES = "key_fax_sender_foot_notes"
    }
}
