/*
 * Feeds the missed-calls list by reusing CalllogViewModel and supplying only the mapping step.
 */
package com.dortevik.mobile.v2.recent.viewmodel.calllog

import com.dortevik.android.asl.calllogs.CallLogsInteractor
import com.dortevik.android.asl.calllogs.mapper.DomainCalllogGrouper.GroupedCalllogs
import com.dortevik.mobile.v2.recent.NavigationRouter
import com.dortevik.mobile.v2.recent.viewmodel.mapper.CalllogsMapper

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MissedCalllogViewModel @Inject constructor(
    interactor: CallLogsInteractor,
    mapper: CalllogsMapper,
    navigationRouter: NavigationRouter
) : CalllogViewModel(interactor, mapper, navigationRouter) {
    /**
     * Maps on Dispatchers.IO with true as the second argument to mapper.map. AllCalllogViewModel
     * passes false here.
     */
    override suspend fun mapData(data: List<GroupedCalllogs>) = withContext(Dispatchers.IO) {
        mapper.map(data, true)
    }
}
