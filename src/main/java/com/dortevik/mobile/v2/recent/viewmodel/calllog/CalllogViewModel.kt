/*
 * Turns call-log resources from CallLogsInteractor into view state and sends user actions back
 * out. Two collectors started in init pass each successful result through the subclass's mapData,
 * then store the detail items and copy the mapped rows into viewState. A load-more request raises
 * isLoadInProgress, and the moreCalls flow lowers it again. Info clicks look up detailsItems by
 * position.
 */
package com.dortevik.mobile.v2.recent.viewmodel.calllog

import androidx.lifecycle.viewModelScope

import com.dortevik.android.asl.base.api.Resource
import com.dortevik.android.asl.base.api.Status
import com.dortevik.android.asl.calllogs.CallLogsInteractor
import com.dortevik.android.asl.calllogs.mapper.DomainCalllogGrouper.GroupedCalllogs
import com.dortevik.mobile.v2.recent.NavigationRouter
import com.dortevik.mobile.v2.recent.view.calllog.CalllogUserAction
import com.dortevik.mobile.v2.recent.view.calllog.data.CalllogsData
import com.dortevik.mobile.v2.recent.view.calllog.data.DetailsItem
import com.dortevik.mobile.v2.recent.viewmodel.mapper.CalllogsMapper
import com.dortevik.mobile.viewmodelutils.BaseViewModel

import kotlinx.coroutines.launch

abstract class CalllogViewModel(
    private val interactor: CallLogsInteractor,
    val mapper: CalllogsMapper,
    private val navigationRouter: NavigationRouter
) : BaseViewModel<CalllogViewState>() {

    /**
     * Its contents are replaced in place on every successful result. Info clicks index into it by
     * row position.
     */
    private var detailsItems: ArrayList<DetailsItem> = ArrayList()

    /**
     * The initial state is set before the collectors start, so the copy() calls in the handlers
     * always have a state to copy. Both collectors run until viewModelScope is cancelled.
     */
    init {
        viewState = CalllogViewState(ArrayList(), false)
        viewModelScope.launch {
            interactor.calllogs().collect {
                calllogsReceived(it)
            }
        }
        viewModelScope.launch {
            interactor.moreCalllogs().collect {
                moreCalllogsReceived(it)
            }
        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    internal suspend fun calllogsReceived(
        resource: Resource<List<GroupedCalllogs>>
    ) {
        // LOADING and ERROR leave the state untouched, so the last successful list stays on
        // screen. SUCCESS keeps the current isLoadInProgress flag as it is.
        when (resource.status) {
            Status.SUCCESS -> {
                mapData(resource.data).run {
                    updateDetails(detailsItems)
                    // Keeps the current load-in-progress flag
                    viewState = viewState.copy(
                        recentItems = recentItems
                    )
                }
            }
            Status.LOADING -> {
            }
            Status.ERROR -> {

            }
        }
    }

    /**
     * Clears and refills the same list object rather than assigning a new one.
     */
    private fun updateDetails(
        details: List<DetailsItem>
    ) {

        detailsItems.clear()
        detailsItems.addAll(details)

    }

    @Suppress("MemberVisibilityCanBePrivate")
    abstract suspend fun mapData(data: List<GroupedCalllogs>): CalllogsData

    @Suppress("MemberVisibilityCanBePrivate")
    internal suspend fun moreCalllogsReceived(resource: Resource<List<GroupedCalllogs>>) {
        // LOADING keeps the flag raised by handleLoadMoreAction. SUCCESS and ERROR both lower it,
        // so a failed page does not leave the indicator stuck.
        when (resource.status) {
            Status.LOADING -> {
            }
            Status.SUCCESS -> {
                mapData(resource.data).run {
                    updateDetails(detailsItems)
                    viewState = viewState.copy(
                        recentItems = recentItems,
                        isLoadInProgress = false
                    )
                }
            }
            Status.ERROR -> {
                viewState = viewState.copy(isLoadInProgress = false)
            }
        }
    }

    fun handle(action: CalllogUserAction) {
        when (action) {
            is CalllogUserAction.InfoClickedAction -> handleInfoClickedAction(action.position)
            is CalllogUserAction.LoadMoreAction -> handleLoadMoreAction()
        }
    }

    /**
     * The flag is set before the launch, so the view shows progress at once. The loaded page does
     * not come back here; it arrives through the moreCalllogs collector.
     */
    private fun handleLoadMoreAction() {
        viewState = viewState.copy(isLoadInProgress = true)
        viewModelScope.launch {
            interactor.loadMoreCalllogs()
        }
    }

    /**
     * Throws IndexOutOfBoundsException if position is outside 0 until detailsItems.size.
     */
    private fun handleInfoClickedAction(position: Int) {
        navigationRouter.openContactDetailsScreen(detailsItems[position])
    }

}
