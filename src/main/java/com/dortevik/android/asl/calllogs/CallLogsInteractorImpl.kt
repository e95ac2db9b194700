/*
 * Loads grouped call logs from a repository it creates itself and publishes each result to shared
 * flows that observers collect. Each load method runs its repository call on a single-threaded IO
 * dispatcher and then emits into its own flow, so first-page results and further pages arrive on
 * separate streams. Collectors get nothing until a load has run, and after that the latest result
 * is replayed to new collectors. Missed-call counts come straight from the counters manager.
 */
package com.dortevik.android.asl.calllogs

import com.dortevik.android.asl.base.api.Resource
import com.dortevik.android.asl.calllogs.mapper.DomainCalllogGrouper
import com.dortevik.android.asl.calllogs.repository.CallLogsRepositoryImpl
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ICountersManagerObserver
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.withContext

@Singleton
class CallLogsInteractorImpl @Inject constructor(

) : CallLogsInteractor {
    private val repository = CallLogsRepositoryImpl()
    /**
     * Parallelism of one makes overlapping loads run one after another instead of calling the
     * repository at the same time.
     */
    private val dispatcher = Dispatchers.IO
        .limitedParallelism(1)
    /**
     * With a replay of one and no extra buffer, emit never suspends, because each new result
     * replaces the one being replayed.
     */
    private val calllogsFlow = MutableSharedFlow<Resource<List<DomainCalllogGrouper.GroupedCalllogs>>>(
        replay = 1,
        extraBufferCapacity = 0,
    onBufferOverflow = BufferOverflow.DROP_OLDEST)

    private val moreCalllogsFlow = MutableSharedFlow<Resource<List<DomainCalllogGrouper.GroupedCalllogs>>>(
        replay = 1,
        extraBufferCapacity = 0,
        onBufferOverflow = BufferOverflow.DROP_OLDEST)

    override suspend fun loadCalllogs() {
        withContext(dispatcher) {
            calllogsFlow.emit(repository.getCallLogs())
        }
    }

    override fun calllogs(): Flow<Resource<List<DomainCalllogGrouper.GroupedCalllogs>>> {
        return calllogsFlow
    }

    override suspend fun loadMoreCalllogs() {
        withContext(dispatcher) {
            moreCalllogsFlow.emit(repository.loadMoreCallLogs())
        }
    }

    override fun moreCalllogs(): Flow<Resource<List<DomainCalllogGrouper.GroupedCalllogs>>> {
        return moreCalllogsFlow
    }

    override fun missedCalls(): Flow<Int> {
        val countersObserver = ServiceManager.getInstance().getManagerV2("counters_manager") as ICountersManagerObserver
        return countersObserver.getMissedCallsCount()    }

}
