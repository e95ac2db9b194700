package com.dortevik.android.asl.voicemails.domain.manager.controllers

import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.voicemails.domain.VoicemailsRepository
import com.dortevik.android.asl.voicemails.domain.models.VoicemailDomainModel
import com.dortevik.android.asl.voicemails.domain.models.VoicemailFolder
import com.dortevik.android.asl.voicemails.domain.models.VoicemailsListState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * One voicemail list of the selected box: the messages in folders, loaded page by page. Messages
 * waiting for a delete that can still be undone are left out of the published list.
 */
abstract class VoicemailsListController(
    protected val repository: VoicemailsRepository
) {

    protected abstract val folders: Set<VoicemailFolder>

    private val _state = MutableStateFlow<VoicemailsListState>(VoicemailsListState.NotInitialised)

    val state: StateFlow<VoicemailsListState>
        get() = _state

    private val mutex = Mutex()

    private var vmBoxId: String? = null
    private var createdFrom: Long? = null
    private var createdTo: Long? = null
    private var nextStartKey: String? = null
    private var hasMore = false
    private var voicemails: List<VoicemailDomainModel> = emptyList()
    private var hiddenIds: Set<String> = emptySet()

    /**
     * Loads the first page of the box again, with the given date range.
     */
    suspend fun refresh(accountId: String, vmBoxId: String, createdFrom: Long?, createdTo: Long?): Result<Unit> =
        mutex.withLock {
            if (this.vmBoxId != vmBoxId) {
                voicemails = emptyList()
            }
            this.vmBoxId = vmBoxId
            this.createdFrom = createdFrom
            this.createdTo = createdTo
            nextStartKey = null
            loadPage(accountId, vmBoxId, replace = true)
        }

    /**
     * Appends the next page; without one nothing is requested.
     */
    suspend fun loadNext(accountId: String): Result<Unit> = mutex.withLock {
        val boxId = vmBoxId ?: return@withLock Result.Success(Unit)
        if (!hasMore) {
            publish()
            return@withLock Result.Success(Unit)
        }
        loadPage(accountId, boxId, replace = false)
    }

    private suspend fun loadPage(accountId: String, boxId: String, replace: Boolean): Result<Unit> {
        _state.value = VoicemailsListState.Loading(visible())
        var startKey = if (replace) null else nextStartKey
        val collected = mutableListOf<VoicemailDomainModel>()
        // A page may hold only messages of other folders; further pages are read until this list
        // gets some or the box has no more.
        while (true) {
            when (val result = repository.getVoicemails(accountId, boxId, startKey, createdFrom, createdTo)) {
                is Result.Failure -> {
                    _state.value = VoicemailsListState.LoadingError(result.error, visible())
                    return Result.Failure(result.error)
                }
                is Result.Success -> {
                    val (page, next) = result.data ?: (emptyList<VoicemailDomainModel>() to null)
                    collected += page.filter { it.folder in folders }
                    startKey = next
                }
            }
            if (collected.isNotEmpty() || startKey == null) break
        }
        nextStartKey = startKey
        hasMore = startKey != null
        voicemails = if (replace) collected else (voicemails + collected).distinctBy { it.voicemailId }
        publish()
        return Result.Success(Unit)
    }

    fun getVoicemail(voicemailId: String): VoicemailDomainModel? = voicemails.firstOrNull { it.voicemailId == voicemailId }

    fun contains(voicemailId: String): Boolean = voicemails.any { it.voicemailId == voicemailId }

    /**
     * Moves the messages to another folder locally; those that no longer belong here leave the list.
     */
    fun applyFolder(voicemailsIds: Collection<String>, folder: VoicemailFolder) {
        voicemails = voicemails.mapNotNull { voicemail ->
            if (voicemail.voicemailId !in voicemailsIds) voicemail
            else voicemail.copy(folder = folder).takeIf { folder in folders }
        }
        publish()
    }

    /**
     * Adds messages that moved into this list's folders from the other list.
     */
    fun addVoicemails(moved: List<VoicemailDomainModel>) {
        val fitting = moved.filter { it.folder in folders && it.vmBoxId == vmBoxId }
        if (fitting.isEmpty()) return
        voicemails = (voicemails + fitting).distinctBy { it.voicemailId }.sortedByDescending { it.date }
        publish()
    }

    fun remove(voicemailsIds: Collection<String>) {
        voicemails = voicemails.filter { it.voicemailId !in voicemailsIds }
        publish()
    }

    fun hide(voicemailsIds: Collection<String>) {
        hiddenIds = hiddenIds + voicemailsIds
        publish()
    }

    fun showHidden() {
        hiddenIds = emptySet()
        publish()
    }

    fun clear() {
        vmBoxId = null
        nextStartKey = null
        hasMore = false
        voicemails = emptyList()
        hiddenIds = emptySet()
        _state.value = VoicemailsListState.NotInitialised
    }

    private fun visible(): List<VoicemailDomainModel> = voicemails.filter { it.voicemailId !in hiddenIds }

    private fun publish() {
        // A list that no box was loaded into yet stays so (a move in the other list changes none of
        // it), so that it loads the box when it is first shown.
        if (vmBoxId == null) return
        _state.value = VoicemailsListState.Loaded(visible(), hasMore)
    }
}
