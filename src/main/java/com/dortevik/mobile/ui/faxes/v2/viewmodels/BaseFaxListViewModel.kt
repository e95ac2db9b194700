/*
 * Holds one tab's fax list and its selection in FaxListViewState, and reports failures and open
 * requests as one-off effects. start subscribes once to the interactor's fax event flow and
 * reloads on every event except box count changes. loadFaxes replaces the list, sorted newest
 * first, and drops selected ids that are no longer present. A tap opens a fax or, while any fax is
 * selected, toggles it. Deleting clears the selection at once and reloads whatever the result. All
 * work runs in viewModelScope, so it stops when the view model is cleared.
 */
package com.dortevik.mobile.ui.faxes.v2.viewmodels

import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.faxes.v2.interactor.FaxListInteractor
import com.dortevik.android.asl.faxes.v2.interactor.models.FaxDomainModel
import com.dortevik.android.asl.faxes.v2.managers.FaxesEvent
import com.dortevik.mobile.utilities.getContactIconId
import com.dortevik.mobile.utilities.contactName
import com.dortevik.mobile.viewmodelutils.BaseViewModel
import com.dortevik.mobile.viewmodelutils.Effect
import kotlinx.coroutines.launch

/**
 * The faxes of one tab. Subclasses only name the tab's [faxType]; the list follows the box, date
 * range and search chosen on the fax boxes screen, which the fax manager reports as events.
 */
abstract class BaseFaxListViewModel : BaseViewModel<FaxListViewState>() {

    abstract val faxType: FaxListInteractor.FaxType

    /**
     * Each view model has its own interactor, which serves the event flow and every load, open and
     * delete.
     */
    private val interactor = FaxListInteractor()

    /**
     * Guards the event subscription, so repeated start calls do not add a second collector.
     */
    private var isStarted = false

    init {
        viewState = FaxListViewState()
    }

    /**
     * Loads the list and starts following the fax events. faxType is read only from here on, as
     * a subclass sets it after this class's initializers ran. Later calls only reload.
     */
    fun start() {
        if (!isStarted) {
            isStarted = true
            viewModelScope.launch {
                interactor.faxesEventsFlow.collect { event ->
                    when (event) {
                        is FaxesEvent.OnFaxBoxChanged,
                        FaxesEvent.OnRefreshFaxes,
                        FaxesEvent.OnNewDateRange,
                        is FaxesEvent.OnNewSearchTemplate,
                        FaxesEvent.FaxSentSuccess -> loadFaxes()
                        is FaxesEvent.OnFaxBoxCountChanged -> Unit
                    }
                }
            }
        }
        loadFaxes()
    }

    fun loadFaxes() {
        viewModelScope.launch {
            when (val result = interactor.getFaxes(faxType)) {
                is Result.Success -> {
                    // A null list counts as empty, so the tab still becomes loaded and its isEmpty
                    // state can show.
                    val faxes = result.data.orEmpty()
                        .sortedByDescending { it.date }
                        .map { it.toVO() }
                    // Intersecting with the fresh ids drops selections of faxes that are gone. For
                    // example, a selection of {a, b} with a reload that returns {a, c} leaves {a}.
                    val ids = faxes.map { it.id }.toSet()
                    viewState = viewState.copy(
                        faxes = faxes,
                        selectedIds = viewState.selectedIds.intersect(ids),
                        isLoaded = true
                    )
                }
                is Result.Failure -> setViewEffect(FaxListViewEffect.LoadingErrorEffect)
            }
        }
    }

    fun onFaxClicked(fax: FaxVO) {
        // While any fax is selected the tab is in selection mode, so a tap toggles that fax
        // instead of opening it.
        if (viewState.selectedIds.isNotEmpty()) {
            toggleSelection(fax)
            return
        }
        viewModelScope.launch {
            when (val result = interactor.getFaxFile(fax.id, fax.type)) {
                is Result.Success -> result.data?.let { file ->
                    setViewEffect(FaxListViewEffect.OpenFaxEffect(Uri.fromFile(file).toString(), fax))
                } ?: setViewEffect(FaxListViewEffect.OpenFaxErrorEffect)
                is Result.Failure -> setViewEffect(FaxListViewEffect.OpenFaxErrorEffect)
            }
        }
    }

    /**
     * A long press starts the selection with this fax; in selection mode it adds or removes it.
     */
    fun toggleSelection(fax: FaxVO) {
        val selected = viewState.selectedIds.toMutableSet()
        // add returns false when the id is already present, which is the case for removing it. So
        // one call selects an unselected fax and deselects a selected one.
        if (!selected.add(fax.id)) {
            selected.remove(fax.id)
        }
        viewState = viewState.copy(selectedIds = selected)
    }

    fun clearSelection() {
        // The state is replaced only when something is selected, so an empty selection is not
        // swapped for another empty one.
        if (viewState.selectedIds.isNotEmpty()) {
            viewState = viewState.copy(selectedIds = emptySet())
        }
    }

    fun deleteSelectedFaxes() {
        val toDelete = viewState.faxes
            .filter { it.id in viewState.selectedIds }
            .associate { it.id to it.type }
        if (toDelete.isEmpty()) {
            return
        }
        // The selection is cleared before the request, so the list leaves selection mode at once.
        // The reload after the request runs whether the delete succeeded or failed.
        viewState = viewState.copy(selectedIds = emptySet())
        viewModelScope.launch {
            if (interactor.deleteFaxes(toDelete) is Result.Failure) {
                setViewEffect(FaxListViewEffect.DeletingErrorEffect)
            }
            loadFaxes()
        }
    }

    /**
     * The name falls back from the matched contact's name, when it is non-empty, to the fax's own
     * contact name and then to the number.
     */
    private fun FaxDomainModel.toVO(): FaxVO {
        // The property is read once into a local, so the name and the icon both come from the same
        // value.
        val contact = contact
        return FaxVO(
            id = id,
            type = type,
            name = contact?.contactName?.takeIf { it.isNotEmpty() } ?: contactName ?: contactNumber,
            number = contactNumber,
            date = date,
            pages = pages,
            status = status,
            isUnread = isUnread,
            iconId = contact.getContactIconId()
        )
    }

    /**
     * One-off events for the screen: the three error objects carry nothing, and OpenFaxEffect
     * carries the file URI and the fax it belongs to.
     */
    sealed class FaxListViewEffect : Effect {
        object LoadingErrorEffect : FaxListViewEffect()
        object OpenFaxErrorEffect : FaxListViewEffect()
        object DeletingErrorEffect : FaxListViewEffect()
        data class OpenFaxEffect(val fileUri: String, val fax: FaxVO) : FaxListViewEffect()
    }
}
