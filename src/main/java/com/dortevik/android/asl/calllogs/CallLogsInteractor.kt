/*
 * Contract for loading call logs as grouped results and observing them: each load call produces a
 * result that the matching flow then delivers to collectors.
 */
package com.dortevik.android.asl.calllogs

import com.dortevik.android.asl.base.api.Resource
import com.dortevik.android.asl.calllogs.mapper.DomainCalllogGrouper
import kotlinx.coroutines.flow.Flow

interface CallLogsInteractor {
    suspend fun loadCalllogs()
    fun calllogs(): Flow<Resource<List<DomainCalllogGrouper.GroupedCalllogs>>>
    suspend fun loadMoreCalllogs()
    fun moreCalllogs(): Flow<Resource<List<DomainCalllogGrouper.GroupedCalllogs>>>
    fun missedCalls(): Flow<Int>

}
