/*
 * Keeps the state of a fax-box screen: it loads fax boxes through a FaxListInteractor, turns them
 * into view objects and puts the selected box, refresh indicator, date filter and default fax
 * number into one FaxBoxesViewState. The init block sets the first state, then starts collectors
 * on the interactor's event and loading flows, and those collectors drive selection changes, the
 * success effect and the spinner. User input (date range, search, box choice, pull to refresh)
 * goes to the interactor, and its effects come back through those flows. Until a box is selected,
 * a refresh loads the box list; after that, it only refreshes faxes.
 */
package com.dortevik.mobile.ui.faxes.v2.viewmodels

import androidx.lifecycle.viewModelScope

import com.dortevik.android.asl.accountprefs.interactors.AccountPreferencesInteractor
import com.dortevik.android.asl.appstate.featuretoggles.Feature
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.faxes.v2.interactor.FaxListInteractor
import com.dortevik.android.asl.faxes.v2.interactor.models.FaxBoxDomainModel
import com.dortevik.android.asl.faxes.v2.managers.FaxesEvent
import com.dortevik.android.asl.faxes.v2.managers.FaxesLoadingNotification
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.mobile.ui.faxes.v2.FaxBoxUserAction
import com.dortevik.mobile.ui.recording.recordinglist.DateRange
import com.dortevik.mobile.viewmodelutils.BaseViewModel
import com.dortevik.mobile.viewmodelutils.Effect

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FaxBoxesViewModel : BaseViewModel<FaxBoxesViewState>() {

    private val interactor = FaxListInteractor()
    private var faxBoxes: List<FaxBoxVO> = emptyList()

    private var isFaxBoxSelected = false
    /**
     * Number of loading starts minus finishes; the spinner shows while it is above zero, e.g. two
     * starts and one finish give 1, so it stays visible.
     */
    private var loadingProcessCounter = 0

    private var dateRange: DateRange = DateRange.EmptyDateRange()
        set(value) {
            // An equal range is ignored, so picking the same dates again changes no state and
            // makes no interactor call.
            if (!DateRange.isTheSame(field, value)) {
                field = value
                onNewDateRange()
            }
        }

    init {
        // The state must exist before the collectors and the fax-number lookup start, because each
        // of them updates it with copy.
        viewState = FaxBoxesViewState(
            isRefreshVisible = false,
            faxBoxes = faxBoxes,
            isSendFaxAvailable = isFaxBoxSelected && Feature.FAXES_SEND_UI.isEnabled,
            currentFaxNumber = "",
            selectedFaxBox = null,
            dateRange = dateRange.convertToText()
        )
        getDefaultFaxNumber()
        subscribeOnFaxesEvents()
        subscribeOnFaxesLoading()
    }

    private fun onNewDateRange() {
        viewState = viewState.copy(dateRange = dateRange.convertToText())
        viewModelScope.launch {
            interactor.setDateFilter(dateRange.start, dateRange.end)
        }
    }

    private fun subscribeOnFaxesEvents() {
        viewModelScope.launch {
            interactor.faxesEventsFlow.collect {
                handleFaxesEvents(it)
            }
        }
    }

    private fun subscribeOnFaxesLoading() {
        viewModelScope.launch {
            interactor.faxesLoadingFlow.collect {
                handleFaxesLoading(it)
            }
        }
    }

    /**
     * Both box events replace the selection; a null box clears it and turns sending off.
     */
    internal fun handleFaxesEvents(faxesEvent: FaxesEvent) {
        ASLog.d("faxbox handleFaxesEvents: ${faxesEvent.javaClass.name}")
        when (faxesEvent) {
            is FaxesEvent.OnFaxBoxChanged -> {
                setFaxBox(faxesEvent.faxBox)
            }
            is FaxesEvent.OnFaxBoxCountChanged -> {
                setFaxBox(faxesEvent.faxBox)
            }
            FaxesEvent.FaxSentSuccess -> {
                setViewEffect(FaxBoxesViewEffect.FaxSentSuccess)
            }
            FaxesEvent.OnRefreshFaxes,
            FaxesEvent.OnNewDateRange,
            is FaxesEvent.OnNewSearchTemplate -> {
                //do nothing
            }
        }
    }

    internal fun handleFaxesLoading(loadingNotification: FaxesLoadingNotification) {
        ASLog.d("handleFaxesLoading: $loadingProcessCounter - ${loadingNotification.javaClass.name}")
        when (loadingNotification) {
            // Each start adds one to the counter and each finish takes one away, so overlapping
            // loads keep the spinner on until the last one finishes.
            FaxesLoadingNotification.OnUpdateDataStart -> handleLoading(1)
            FaxesLoadingNotification.OnUpdateDataFinish -> handleLoading(-1)
        }
    }

    private fun setFaxBox(faxBox: FaxBoxDomainModel?) {
        // Sending is offered only when a box is present and the FAXES_SEND_UI toggle is on.
        isFaxBoxSelected = faxBox != null
        viewState = viewState.copy(
            isSendFaxAvailable = isFaxBoxSelected && Feature.FAXES_SEND_UI.isEnabled,
            selectedFaxBox = faxBox?.parse()
        )
    }

    private fun handleFaxBoxResult(faxBoxes: Result<List<FaxBoxDomainModel>>) {
        ASLog.d("handleFaxBoxResult: $faxBoxes")
        when (faxBoxes) {
            is Result.Failure -> {
                setViewEffect(FaxBoxesViewEffect.LoadingErrorEffect)
            }
            is Result.Success -> {
                // A success with null data changes nothing and starts no fax refresh.
                faxBoxes.data?.let { handleFaxBoxes(it) }
            }
        }
    }

    private fun handleLoading(loadingProcess: Int) {
        loadingProcessCounter += loadingProcess
        viewState = viewState.copy(isRefreshVisible = loadingProcessCounter > 0)
    }

    private fun handleFaxBoxes(faxBoxDomainModels: List<FaxBoxDomainModel>) {
        ASLog.d("handleFaxBoxes: $faxBoxDomainModels")
        faxBoxes = faxBoxDomainModels.map { it.parse() }
        viewState = viewState.copy(faxBoxes = faxBoxes)
        // After a successful box load the faxes are refreshed at once.
        refreshFaxes()
    }

    fun clearDateRangeClicked() {
        dateRange = DateRange.EmptyDateRange()
    }

    fun onDataRangeSelected(start: Long?, end: Long?) {
        // A new range goes through the dateRange setter, which updates the text and the interactor
        // filter.
        dateRange = DateRange.fromPickerValues(start, end)
    }

    fun handle(action: FaxBoxUserAction) {
        when (action) {
            // Only pull to refresh is handled; other actions are ignored.
            FaxBoxUserAction.PullToRefreshAction -> loadFaxes()
            else -> {}
        }
    }

    fun loadFaxes() {
        // The flag changes only through box events from the interactor, so pulling to refresh
        // reloads the box list until a non-null box arrives.
        if (!isFaxBoxSelected) {
            loadFaxBoxes()
        } else {
            refreshFaxes()
        }
    }

    private fun refreshFaxes() {
        viewModelScope.launch {
            interactor.refreshFaxes()
        }
    }

    private fun loadFaxBoxes() {
        viewModelScope.launch {
            interactor.loadFaxBoxes().let {
                handleFaxBoxResult(it)
            }
        }
    }

    private fun getDefaultFaxNumber() {
        // The lookup runs on IO and switches to Main to write the state; a failure or a missing
        // fax number leaves currentFaxNumber empty.
        viewModelScope.launch(Dispatchers.IO) {
            AccountPreferencesInteractor.getInstance().getProfilePreferences().let { result ->
                if (result is Result.Success) {
                    result.data?.faxNumber?.let {
                        withContext(Dispatchers.Main) {
                            viewState = viewState.copy(currentFaxNumber = it)
                        }
                    }
                }
            }
        }
    }

    fun onFaxBoxSelected(faxBox: FaxBoxVO) {
        viewModelScope.launch(Dispatchers.IO) {
            // The state is not changed here; the new selection comes back as a box event from
            // faxesEventsFlow.
            interactor.setFaxBoxFilter(faxBox.id)
        }
    }

    fun onSearch(searchFilter: String) {
        viewModelScope.launch(Dispatchers.IO) {
            interactor.setSearchTemplate(searchFilter)
        }
    }

    sealed class FaxBoxesViewEffect : Effect {
        object FaxSentSuccess : FaxBoxesViewEffect()
        object LoadingErrorEffect : FaxBoxesViewEffect()
    }

    private fun FaxBoxDomainModel.parse(): FaxBoxVO {
        // The first listed number is used, e.g. ["111","222"] gives "111"; a null or empty list
        // gives an empty string.
        val number = this.faxNumbers?.firstOrNull() ?: ""

        return when (this.type) {
            FaxBoxDomainModel.Type.USER -> {
                FaxBoxVO.PersonalFaxBox(this.id, number, this.unreadCount)
            }
            FaxBoxDomainModel.Type.COMMON -> {
                // A common box with no name shows its id instead.
                FaxBoxVO.CommonFaxBox(this.id, number, this.unreadCount, this.name ?: this.id)
            }
        }
    }

    /**
     * View objects for the list; the subclasses override the base properties so that data-class
     * equality and copy cover them.
     */
    sealed class FaxBoxVO(
        open val id: String,
        open val faxNumber: String,
        open val unreadCount: Int
    ) {

        data class PersonalFaxBox(
            override val id: String,
            override val faxNumber: String,
            override val unreadCount: Int
        ) : FaxBoxVO(id, faxNumber, unreadCount)

        data class CommonFaxBox(
            override val id: String,
            override val faxNumber: String,
            override val unreadCount: Int,
            val name: String
        ) : FaxBoxVO(id, faxNumber, unreadCount)
    }
}
