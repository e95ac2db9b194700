/*
 * Turns one paged voicemail list from the list interactor into a view state, hides voicemails
 * whose deletion is pending, and keeps a selection of several voicemails. Each view model is
 * started once through start, which launches four coroutines. The first mirrors the interactor's
 * list state. The second tracks prepare-for-delete and undo events. The third reloads on box or
 * date-range changes. The fourth loads the boxes and the first page when nothing is loaded yet.
 * Every change to the list state or the hidden ids goes through publish, which rebuilds the rows.
 * Actions on the selection clear it before their request, and failures come back as one-shot
 * effects.
 */
package com.dortevik.mobile.ui.voicemails.list.viewmodel

import androidx.lifecycle.viewModelScope
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.voicemails.domain.VoicemailsBoxesInteractor
import com.dortevik.android.asl.voicemails.domain.VoicemailsListInteractor
import com.dortevik.android.asl.voicemails.domain.models.BoxesEvents
import com.dortevik.android.asl.voicemails.domain.models.VoicemailDomainModel
import com.dortevik.android.asl.voicemails.domain.models.VoicemailType
import com.dortevik.android.asl.voicemails.domain.models.VoicemailsListState
import com.dortevik.android.asl.voicemails.domain.models.VoicemailsListUpdateEvents
import com.dortevik.mobile.utilities.getContactIconId
import com.dortevik.mobile.utilities.getContactName
import com.dortevik.mobile.viewmodelutils.BaseViewModel
import com.dortevik.mobile.viewmodelutils.Effect
import kotlinx.coroutines.launch

/**
 * One voicemail list (inbox or deleted) of the selected box, loaded page by page, with a
 * selection for the actions on several voicemails. Subclasses name the list's type.
 */
abstract class BaseVoicemailsViewModel : BaseViewModel<VoicemailsViewState>() {

    /**
     * Passed to every load, follow and delete call, so each subclass gets its own list from the
     * same interactor.
     */
    protected abstract val voicemailType: VoicemailType

    /**
     * Protected so subclasses can run their own requests on the selection through actOnSelected.
     */
    protected val interactor = VoicemailsListInteractor()
    private val boxesInteractor = VoicemailsBoxesInteractor()

    /**
     * Starts as NotInitialised, and the last coroutine in start reads this to decide whether a
     * first load is needed.
     */
    private var listState: VoicemailsListState = VoicemailsListState.NotInitialised
    /**
     * Grows with each PrepareForDelete and is emptied only by UndoDelete, which brings back every
     * hidden voicemail at once.
     */
    private var hiddenIds: Set<String> = emptySet()
    private var isStarted = false

    init {
        viewState = VoicemailsViewState()
    }

    /**
     * Starts following the list and loads its first page, and the boxes first when none is known
     * yet. voicemailType is read only from here on, as a subclass sets it after this class's
     * initializers ran. Later calls do nothing.
     */
    fun start() {
        if (isStarted) {
            return
        }
        isStarted = true
        viewModelScope.launch {
            interactor.getVoicemailsState(voicemailType).collect {
                listState = it
                publish()
            }
        }
        viewModelScope.launch {
            interactor.voicemailsBoxesEvents.collect { event ->
                when (event) {
                    is BoxesEvents.PrepareForDelete -> {
                        // Set union, so ids that are already hidden are not counted twice.
                        hiddenIds = hiddenIds + event.voicemailsIds
                        publish()
                    }
                    BoxesEvents.UndoDelete -> {
                        hiddenIds = emptySet()
                        publish()
                    }
                    else -> Unit
                }
            }
        }
        viewModelScope.launch {
            // Another box or date range empties the lists; the first page is loaded again.
            boxesInteractor.voicemailsListUpdateEvents.collect { event ->
                when (event) {
                    is VoicemailsListUpdateEvents.BoxSelected,
                    is VoicemailsListUpdateEvents.DateRangeChanged -> loadVoicemails()
                    else -> Unit
                }
            }
        }
        viewModelScope.launch {
            // Sees whatever state the first collector has received by the time this coroutine
            // runs. If a state other than NotInitialised has arrived, nothing is loaded here.
            if (listState is VoicemailsListState.NotInitialised) {
                // Awaited before the first page is requested, so the page load follows the box
                // loading.
                boxesInteractor.loadBoxes()
                loadVoicemails()
            }
        }
    }

    fun refresh() {
        viewModelScope.launch {
            // Only reports failure here; refreshed voicemails reach the screen through the list
            // state collector.
            if (boxesInteractor.refreshVoicemails() is Result.Failure) {
                setViewEffect(VoicemailsViewEffect.LoadingErrorEffect)
            }
        }
    }

    /**
     * Asks for the next page when the end of the list is reached; ignored while a page loads or
     * when there is no more.
     */
    fun loadMore() {
        // hasMore is true only for a Loaded state, so a list that is uninitialised, loading or in
        // error never asks for another page.
        if (viewState.hasMore && !viewState.isLoading) {
            viewModelScope.launch { loadVoicemails() }
        }
    }

    fun onVoicemailClicked(voicemail: VoicemailVO) {
        // While anything is selected, a click changes the selection instead of opening the
        // voicemail.
        if (viewState.selectedIds.isNotEmpty()) {
            toggleSelection(voicemail)
        } else {
            setViewEffect(VoicemailsViewEffect.OpenVoicemailEffect(interactor.getVoicemail(voicemail.id)))
        }
    }

    fun toggleSelection(voicemail: VoicemailVO) {
        val selected = viewState.selectedIds.toMutableSet()
        // add returns false when the id is already present, so a second click removes it: {a}
        // clicked on a gives {}.
        if (!selected.add(voicemail.id)) {
            selected.remove(voicemail.id)
        }
        viewState = viewState.copy(selectedIds = selected)
    }

    fun clearSelection() {
        if (viewState.selectedIds.isNotEmpty()) {
            viewState = viewState.copy(selectedIds = emptySet())
        }
    }

    fun deleteSelectedVoicemailsClicked() {
        // Snapshot taken before the selection is cleared; the request uses these ids.
        val ids = viewState.selectedIds.toList()
        if (ids.isEmpty()) {
            return
        }
        // Cleared before the request, so a failed delete leaves nothing selected.
        viewState = viewState.copy(selectedIds = emptySet())
        viewModelScope.launch {
            when (interactor.delete(voicemailType, ids)) {
                is Result.Success -> setViewEffect(VoicemailsViewEffect.VoicemailsDeletedEffect(ids))
                is Result.Failure -> setViewEffect(VoicemailsViewEffect.RequestErrorEffect)
            }
        }
    }

    /**
     * Clears the selection and runs [action] on the voicemails that were selected; a failure gets
     * the error effect.
     */
    protected fun actOnSelected(action: suspend (List<String>) -> Result<Unit>) {
        val ids = viewState.selectedIds.toList()
        if (ids.isEmpty()) {
            return
        }
        clearSelection()
        viewModelScope.launch {
            if (action(ids) is Result.Failure) {
                setViewEffect(VoicemailsViewEffect.RequestErrorEffect)
            }
        }
    }

    private suspend fun loadVoicemails() {
        // Only a failure is handled here; the loaded page arrives through the list state flow.
        if (interactor.loadNextVoicemails(voicemailType) is Result.Failure) {
            setViewEffect(VoicemailsViewEffect.LoadingErrorEffect)
        }
    }

    /**
     * Example: list a, b, c, hidden {b} and selected {b, c} gives rows a and c with selected {c}.
     */
    private fun publish() {
        val state = listState
        val voicemails = state.voicemails
            .filter { it.voicemailId !in hiddenIds }
            .map { it.toVO() }
        val ids = voicemails.map { it.id }.toSet()
        viewState = viewState.copy(
            voicemails = voicemails,
            selectedIds = viewState.selectedIds.intersect(ids),
            isLoading = state is VoicemailsListState.Loading,
            hasMore = state is VoicemailsListState.Loaded && state.hasMore,
            isLoaded = state !is VoicemailsListState.NotInitialised
        )
        // Fires on every publish while the state stays LoadingError, including publishes caused by
        // hidden-id changes.
        if (state is VoicemailsListState.LoadingError) {
            setViewEffect(VoicemailsViewEffect.LoadingErrorEffect)
        }
    }

    private fun VoicemailDomainModel.toVO(): VoicemailVO = VoicemailVO(
        id = voicemailId,
        name = contact?.getContactName()?.takeIf { it.isNotEmpty() } ?: remoteName?.takeIf { it.isNotEmpty() } ?: remoteNumber,
        number = remoteNumber,
        date = date,
        duration = duration,
        isNew = isNew,
        iconId = contact.getContactIconId()
    )

    sealed class VoicemailsViewEffect : Effect {
        object LoadingErrorEffect : VoicemailsViewEffect()
        object RequestErrorEffect : VoicemailsViewEffect()
        data class VoicemailsDeletedEffect(val voicemailIds: List<String>) : VoicemailsViewEffect()
        data class OpenVoicemailEffect(val voicemail: VoicemailDomainModel) : VoicemailsViewEffect()
    }
}
