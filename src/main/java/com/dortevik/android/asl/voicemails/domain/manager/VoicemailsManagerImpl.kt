/*
 * Coordinates the user's voicemail boxes and two paged message lists, inbox and bin, on top of the
 * repository. Each box load is compared with the previous set, so removed boxes are announced and
 * a stale selection is cleared. Message actions go to the server grouped by box. Only on success
 * are they mirrored in both list controllers, which republish their state. Deleting takes two
 * steps: prepareForDelete hides messages in both lists, then delete or undoDelete ends the hiding.
 */
package com.dortevik.android.asl.voicemails.domain.manager

import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.voicemails.domain.VoicemailsRepository
import com.dortevik.android.asl.voicemails.domain.manager.controllers.DeletedVoicemailsController
import com.dortevik.android.asl.voicemails.domain.manager.controllers.InboxVoicemailsController
import com.dortevik.android.asl.voicemails.domain.manager.controllers.VoicemailsListController
import com.dortevik.android.asl.voicemails.domain.models.BoxesEvents
import com.dortevik.android.asl.voicemails.domain.models.VmBoxType
import com.dortevik.android.asl.voicemails.domain.models.VmBoxesDomainModel
import com.dortevik.android.asl.voicemails.domain.models.VoicemailDomainModel
import com.dortevik.android.asl.voicemails.domain.models.VoicemailFolder
import com.dortevik.android.asl.voicemails.domain.models.VoicemailTranscriptionDomainModel
import com.dortevik.android.asl.voicemails.domain.models.VoicemailType
import com.dortevik.android.asl.voicemails.domain.models.VoicemailsListState
import com.dortevik.android.asl.voicemails.domain.models.VoicemailsListUpdateEvents
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Messages live only in the two controllers; this class looks them up there and holds boxes, date
 * range and pending ids.
 */
class VoicemailsManagerImpl(
    private val inboxController: InboxVoicemailsController,
    private val deletedController: DeletedVoicemailsController,
    private val repository: VoicemailsRepository
) : VoicemailsManager {

    /**
     * No replay, so list events reach only current collectors; the extra buffer lets tryEmit in
     * clearVoicemails succeed while there is room.
     */
    private val _voicemailsListUpdateEvents = MutableSharedFlow<VoicemailsListUpdateEvents>(extraBufferCapacity = EVENTS_BUFFER)
    /**
     * replay = 1 hands the last box event to a collector that subscribes later, e.g. the NewBoxes
     * of the last load.
     */
    private val _voicemailsBoxesEvents = MutableSharedFlow<BoxesEvents>(replay = 1, extraBufferCapacity = EVENTS_BUFFER)
    /**
     * Written only by getAllVmBoxesForAccount and reset in onCleared.
     */
    private val _allVmBoxesState = MutableStateFlow<List<VmBoxesDomainModel>>(emptyList())

    override val voicemailsListUpdateEvents: Flow<VoicemailsListUpdateEvents>
        get() = _voicemailsListUpdateEvents.asSharedFlow()

    override val voicemailsBoxesEvents: Flow<BoxesEvents>
        get() = _voicemailsBoxesEvents.asSharedFlow()

    override val allVmBoxesState: StateFlow<List<VmBoxesDomainModel>>
        get() = _allVmBoxesState

    /**
     * Boxes from the last successful loadBoxes; empty before that and after onCleared, when
     * lookups fall back to the stored boxes.
     */
    @Volatile
    private var loadedBoxes: List<VmBoxesDomainModel> = emptyList()

    /**
     * Read by the next refresh or first page; changing it reloads nothing by itself.
     */
    @Volatile
    private var dateRange: Pair<Long?, Long?> = null to null

    /**
     * Ids hidden by prepareForDelete that neither delete nor undoDelete has settled yet.
     */
    @Volatile
    private var pendingDeleteIds: List<String> = emptyList()

    override suspend fun loadBoxes(
        login: String,
        extension: String,
        accountId: String,
        ownerId: String
    ): Result<List<VmBoxesDomainModel>> {
        // Taken before the load: memory first, else the stored boxes, so the first load of a
        // session can still find boxes removed since they were stored.
        val previous = loadedBoxes.ifEmpty { repository.getLocalBoxes(login, extension) }
        val result = repository.loadBoxes(login, extension, accountId, ownerId)
        if (result is Result.Success) {
            // A success without data counts as no boxes, so every previous box is reported
            // removed.
            val boxes = result.data.orEmpty()
            loadedBoxes = boxes
            // Compared by id only: previous [A, B] and new [B, C] report A removed; C appears only
            // in NewBoxes.
            val removed = previous.filter { old -> boxes.none { it.id == old.id } }
            if (removed.isNotEmpty()) {
                _voicemailsBoxesEvents.emit(BoxesEvents.BoxesWereRemoved(removed))
                // A selection on a removed box is cleared, so getSelectedBox falls back instead of
                // matching nothing.
                if (repository.getSelectedBoxId() in removed.map { it.id }) {
                    repository.saveSelectedBoxId(null)
                }
            }
            // Emitted after any removal, so the replayed event is the full current list.
            _voicemailsBoxesEvents.emit(BoxesEvents.NewBoxes(boxes))
        }
        // A failure leaves loadedBoxes and the selection as they were.
        return result
    }

    override suspend fun getAllVmBoxesForAccount(accountId: String): Result<List<VmBoxesDomainModel>> {
        val result = repository.getAllBoxesForAccount(accountId)
        // On failure the state keeps the last good list.
        if (result is Result.Success) {
            _allVmBoxesState.value = result.data.orEmpty()
        }
        return result
    }

    override suspend fun getLocalVmBoxes(login: String, extension: String): List<VmBoxesDomainModel> =
        repository.getLocalBoxes(login, extension)

    override suspend fun getPersonalVoicemailBox(login: String, extension: String): VmBoxesDomainModel? {
        // Stored boxes win here, the reverse of currentBoxes; memory is used only when nothing is
        // stored.
        val boxes = getLocalVmBoxes(login, extension).ifEmpty { loadedBoxes }
        return boxes.firstOrNull { it.type == VmBoxType.PERSONAL }
    }

    /**
     * Mailbox number 1234 gives **1234; an empty number gives null, not a bare prefix.
     */
    override suspend fun getPersonalVoicemailBoxPhoneNumberWithTwoStars(login: String, extension: String): String? =
        getPersonalVoicemailBox(login, extension)
            ?.vmBoxNumber
            ?.takeIf { it.isNotEmpty() }
            ?.let { DIRECT_TO_VOICEMAIL_PREFIX + it }

    override suspend fun getSelectedBox(): VmBoxesDomainModel {
        val boxes = currentBoxes()
        val selectedId = repository.getSelectedBoxId()
        // With boxes [shared S, personal P] and a stored id matching neither, P is chosen; without
        // P, S; with no boxes, EMPTY_BOX.
        return boxes.firstOrNull { it.id == selectedId }
            ?: boxes.firstOrNull { it.type == VmBoxType.PERSONAL }
            ?: boxes.firstOrNull()
            ?: EMPTY_BOX
    }

    override suspend fun selectBox(boxId: String?): VmBoxesDomainModel {
        val boxes = currentBoxes()
        val box = boxes.firstOrNull { it.id == boxId }
        // An unknown or null id saves null, so the returned box is the fallback and may differ
        // from the one asked for.
        repository.saveSelectedBoxId(box?.id)
        val selected = getSelectedBox()
        // Both lists go back to NotInitialised and load the new box on next use instead of showing
        // the old one's messages.
        inboxController.clear()
        deletedController.clear()
        _voicemailsListUpdateEvents.emit(VoicemailsListUpdateEvents.BoxSelected(selected))
        return selected
    }

    override suspend fun dateRangeChanged(start: Long?, end: Long?) {
        // The lists keep their pages until refreshVoicemails or a first load reads the new range.
        dateRange = start to end
        _voicemailsListUpdateEvents.emit(VoicemailsListUpdateEvents.DateRangeChanged(start, end))
    }

    override suspend fun refreshVoicemails(accountId: String): Result<Unit> {
        val box = getSelectedBox()
        // With no box known nothing is requested.
        if (box.id.isEmpty()) return Result.Failure(Error.IncorrectDataError)
        val (from, to) = dateRange
        val inbox = inboxController.refresh(accountId, box.id, from, to)
        // The bin is refreshed even if the inbox failed, and VoicemailsRefreshed is emitted either
        // way.
        val deleted = deletedController.refresh(accountId, box.id, from, to)
        _voicemailsListUpdateEvents.emit(VoicemailsListUpdateEvents.VoicemailsRefreshed)
        // An inbox failure wins; otherwise the bin's result is returned.
        return if (inbox is Result.Failure) inbox else deleted
    }

    override fun clearVoicemails() {
        inboxController.clear()
        deletedController.clear()
        pendingDeleteIds = emptyList()
        // A full buffer with lagging collectors makes tryEmit drop this event, since this method
        // cannot suspend.
        _voicemailsListUpdateEvents.tryEmit(VoicemailsListUpdateEvents.VoicemailsCleared)
    }

    override fun getVoicemailListState(type: VoicemailType): Flow<VoicemailsListState> = controller(type).state

    override suspend fun loadNextVoicemails(accountId: String, type: VoicemailType): Result<Unit> {
        val controller = controller(type)
        // A list never loaded or just cleared gets its first page here; loadNext would request
        // nothing, as the controller has no box yet.
        if (controller.state.value is VoicemailsListState.NotInitialised) {
            val box = getSelectedBox()
            if (box.id.isEmpty()) return Result.Failure(Error.IncorrectDataError)
            val (from, to) = dateRange
            return controller.refresh(accountId, box.id, from, to)
        }
        return controller.loadNext(accountId)
    }

    override suspend fun markAsHeardUnheard(
        isHeard: Boolean,
        voicemailsIds: List<String>,
        accountId: String
    ): Result<Unit> {
        // Heard maps to SAVED, unheard to NEW; both fit the inbox, so it only updates the folder
        // while the bin drops any it held.
        val folder = if (isHeard) VoicemailFolder.SAVED else VoicemailFolder.NEW
        return moveGroupedByBox(voicemailsIds, accountId, folder)
    }

    override suspend fun recover(voicemailsIds: List<String>, accountId: String): Result<Unit> {
        // Read from the bin before the move, because applyFolder with SAVED removes them from the
        // bin list.
        val recovered = voicemailsIds.mapNotNull { deletedController.getVoicemail(it) }
        val result = moveGroupedByBox(voicemailsIds, accountId, VoicemailFolder.SAVED)
        if (result is Result.Success) {
            // addVoicemails keeps only copies of its loaded box and sorts them in by date.
            inboxController.addVoicemails(recovered.map { it.copy(folder = VoicemailFolder.SAVED) })
        }
        return result
    }

    override suspend fun delete(voicemailsIds: List<String>, accountId: String, type: VoicemailType): Result<Unit> {
        val result = when (type) {
            VoicemailType.INBOX -> {
                // Read before the move for the same reason: DELETED removes them from the inbox
                // list.
                val moved = voicemailsIds.mapNotNull { inboxController.getVoicemail(it) }
                moveGroupedByBox(voicemailsIds, accountId, VoicemailFolder.DELETED).also {
                    if (it is Result.Success) {
                        deletedController.addVoicemails(moved.map { voicemail -> voicemail.copy(folder = VoicemailFolder.DELETED) })
                    }
                }
            }
            VoicemailType.DELETED -> {
                // Permanent deletion is done per box; ids found in neither list go under the
                // selected box.
                val byBox = voicemailsIds.groupBy { id -> findVoicemail(id)?.vmBoxId ?: getSelectedBox().id }
                var failure: Result<Unit>? = null
                byBox.forEach { (boxId, ids) ->
                    val deleteResult = repository.deletePermanently(accountId, boxId, ids)
                    // A later failure overwrites an earlier one; boxes that succeeded still leave
                    // the bin list.
                    if (deleteResult is Result.Failure) failure = deleteResult else deletedController.remove(ids)
                }
                failure ?: Result.Success(Unit)
            }
        }
        // Settled ids leave the pending set whether or not the request worked.
        pendingDeleteIds = pendingDeleteIds - voicemailsIds.toSet()
        // Every hidden message in both lists shows again, including ones of other pending deletes.
        if (result is Result.Failure) {
            inboxController.showHidden()
            deletedController.showHidden()
        }
        return result
    }

    /**
     * Looks in the inbox, then the bin; throws when neither loaded list has the id.
     */
    override fun getVoicemail(voicemailId: String): VoicemailDomainModel =
        findVoicemail(voicemailId) ?: throw NoSuchElementException("No voicemail $voicemailId is loaded")

    override suspend fun prepareForDelete(voicemailsIds: List<String>) {
        // Ids add up over calls, so several deletes can be pending at once.
        pendingDeleteIds = pendingDeleteIds + voicemailsIds
        // Hidden in both lists because the caller does not say which list holds them.
        inboxController.hide(voicemailsIds)
        deletedController.hide(voicemailsIds)
        _voicemailsBoxesEvents.emit(BoxesEvents.PrepareForDelete(voicemailsIds))
    }

    override suspend fun undoDelete() {
        // Cancels every pending delete, not just the last.
        pendingDeleteIds = emptyList()
        inboxController.showHidden()
        deletedController.showHidden()
        _voicemailsBoxesEvents.emit(BoxesEvents.UndoDelete)
    }

    override suspend fun getVoicemailDetails(
        accountId: String,
        vmBoxId: String,
        mediaId: String
    ): Result<VoicemailTranscriptionDomainModel> = repository.getTranscription(accountId, vmBoxId, mediaId)

    override fun getVoicemailUrl(accountId: String, vmBoxId: String, mediaId: String): String =
        repository.getVoicemailUrl(accountId, vmBoxId, mediaId)

    /**
     * Resets only memory; stored boxes and the saved selection stay in the repository.
     */
    override fun onCleared() {
        clearVoicemails()
        loadedBoxes = emptyList()
        _allVmBoxesState.value = emptyList()
    }

    private fun controller(type: VoicemailType): VoicemailsListController = when (type) {
        VoicemailType.INBOX -> inboxController
        VoicemailType.DELETED -> deletedController
    }

    private fun findVoicemail(voicemailId: String): VoicemailDomainModel? =
        inboxController.getVoicemail(voicemailId) ?: deletedController.getVoicemail(voicemailId)

    /**
     * Moves the messages of each box in one request and mirrors the move in both lists.
     */
    private suspend fun moveGroupedByBox(
        voicemailsIds: List<String>,
        accountId: String,
        folder: VoicemailFolder
    ): Result<Unit> {
        val selectedBoxId = getSelectedBox().id
        // Inbox ids a, b in box 1 plus unknown c with box 2 selected give {1: [a, b], 2: [c]} and
        // two requests.
        val byBox = voicemailsIds.groupBy { id -> findVoicemail(id)?.vmBoxId ?: selectedBoxId }
        var failure: Result<Unit>? = null
        byBox.forEach { (boxId, ids) ->
            if (boxId.isEmpty()) {
                failure = Result.Failure(Error.IncorrectDataError)
                return@forEach
            }
            when (val result = repository.moveToFolder(accountId, boxId, ids, folder)) {
                is Result.Failure -> failure = result
                is Result.Success -> {
                    // Applied to both lists since the messages may be in either; each keeps or
                    // drops them by its folders.
                    inboxController.applyFolder(ids, folder)
                    deletedController.applyFolder(ids, folder)
                }
            }
        }
        // The last failure is returned even if other groups moved.
        return failure ?: Result.Success(Unit)
    }

    /**
     * The boxes loaded in this session, else the stored ones of the signed-in account.
     */
    private suspend fun currentBoxes(): List<VmBoxesDomainModel> {
        // Stored boxes are read only until the first successful loadBoxes.
        if (loadedBoxes.isNotEmpty()) return loadedBoxes
        val accountManager = ServiceManager.getInstance().getManager("account") as IAccountManager
        // A missing account, login or extension gives no boxes.
        val account = accountManager.currentAccount ?: return emptyList()
        val login = account.login ?: return emptyList()
        val extension = account.extension ?: return emptyList()
        return repository.getLocalBoxes(login, extension)
    }

    companion object {
        /**
         * Events collectors have not taken yet fit here before emit suspends or tryEmit fails.
         */
        private const val EVENTS_BUFFER = 16

        /**
         * Dialled before a mailbox number, it reaches that box directly.
         */
        private const val DIRECT_TO_VOICEMAIL_PREFIX = "**"

        /**
         * Its empty id is what refreshVoicemails, loadNextVoicemails and moveGroupedByBox check
         * for.
         */
        private val EMPTY_BOX = VmBoxesDomainModel("", "", 0, "", VmBoxType.UNKNOWN)
    }
}
