/*
 * Keeps a loading flag for the recent calls screen and reports failed loads as a one-shot effect.
 * On creation it marks itself loading and starts three collectors in viewModelScope. Missed-call
 * changes trigger a reload, while the call log flow and the load-more flow both feed the same
 * result handler. Pull to refresh also goes through loadCalllogs, which sets loading; only the
 * collected flows clear it.
 */
package com.dortevik.mobile.v2.recent.viewmodel.recent

import androidx.lifecycle.viewModelScope
import com.dortevik.android.asl.base.api.Resource
import com.dortevik.android.asl.base.api.Status
import com.dortevik.android.asl.calllogs.CallLogsInteractor
import com.dortevik.android.asl.calllogs.mapper.DomainCalllogGrouper
import com.dortevik.mobile.v2.recent.view.RecentUserAction
import com.dortevik.mobile.viewmodelutils.BaseViewModel
import com.dortevik.mobile.viewmodelutils.Effect
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import javax.inject.Inject

class RecentViewModel @Inject constructor(
    private val callLogsinteractor: CallLogsInteractor
) : BaseViewModel<RecentViewState>() {

    sealed class RecentViewEffect : Effect {
        object LoadingErrorEffect : RecentViewEffect()
    }

    init {
        // The state is set before the collectors start, because a result handled during their
        // start copies the current state.
        viewState = RecentViewState(loading = true)
        subscribeOnMissedCalls()
        subscribeOnCalllogsChanges()
        subscribeOnLoadMoreChanges()
    }

    fun handle(action: RecentUserAction) {
        when (action) {
            // Any other action is ignored.
            RecentUserAction.PullToRefreshAction -> handlePullToRefreshAction()
            else -> Unit
        }
    }

    private fun handlePullToRefreshAction() {
        loadCalllogs()
    }

    internal fun loadCalllogs() {
        viewState = viewState.copy(loading = true)
        // The call's return value is never read; loading goes back to false only when a collected
        // flow emits.
        viewModelScope.launch {
            callLogsinteractor.loadCalllogs()
        }
    }

    private fun subscribeOnMissedCalls() {
        viewModelScope.launch {
            // skip the current value, react only to later changes: a new missed call count means
            // new calls, so the call log is loaded again
            callLogsinteractor.missedCalls()
                .drop(1)
                .collect {
                    loadCalllogs()
                }
        }
    }

    private fun subscribeOnCalllogsChanges() {
        viewModelScope.launch {
            callLogsinteractor.calllogs()
                .collect { response ->
                    handleCalllogsResult(response)
                }
        }
    }

    private fun subscribeOnLoadMoreChanges() {
        viewModelScope.launch {
            callLogsinteractor.moreCalllogs()
                .collect { response ->
                    handleCalllogsResult(response)
                }
        }
    }

    internal fun handleCalllogsResult(response: Resource<List<DomainCalllogGrouper.GroupedCalllogs>>) {
        // Every emission clears loading, whatever its status; only ERROR also posts the effect,
        // and the result's data never goes into the state.
        if (response.status == Status.ERROR) {
            viewEffect = RecentViewEffect.LoadingErrorEffect
        }
        viewState = viewState.copy(loading = false)
    }

}
