/*
 * Turns the call log manager's raw calls into grouped call logs wrapped in a Resource. The first
 * load groups the manager's current calls, then requests further pages while there are fewer than
 * GROUPS_TO_LOAD groups and a next start key remains. Each later load groups one more page. IO and
 * network failures become error resources through the ResponseHandler.
 */
package com.dortevik.android.asl.calllogs.repository

import com.dortevik.android.asl.base.api.Resource
import com.dortevik.android.asl.base.api.ResponseHandler
import com.dortevik.android.asl.calllogs.mapper.DomainCalllogGrouper
import com.dortevik.android.asl.managers.CallLogsManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.network.exceptions.NetworkException
import java.io.IOException

class CallLogsRepositoryImpl : CallLogsRepository {
    private val callLogManager: CallLogsManager =
        ServiceManager.getInstance()
            .getManager("calllogs") as CallLogsManager
    private val responseHandler = ResponseHandler()
    private val domainCalllogMapper = DomainCalllogGrouper()

    companion object {
        // Example: if the first grouping yields 6 groups and a next start key exists, another page
        // is requested. Loading stops once a pass yields 15 or more groups or the key is empty.
        const val GROUPS_TO_LOAD = 15
    }

    override fun getCallLogs(): Resource<MutableList<DomainCalllogGrouper.GroupedCalllogs>> {
        return try {
            val groupedCallLogs = mutableListOf<DomainCalllogGrouper.GroupedCalllogs>()
            val calls = callLogManager.calls
            // Null or no cached calls returns an empty success and skips paging entirely.
            if (calls.isNullOrEmpty()) {
                return responseHandler.handleSuccess(groupedCallLogs)
            }

            groupedCallLogs.addAll(domainCalllogMapper.group(calls))

            // Keep loading pages until enough groups are available or the server has no more
            while (groupedCallLogs.size < GROUPS_TO_LOAD && !allCallogsDownloaded()) {
                val loadMoreCalls = callLogManager.loadMoreCalls()
                // An empty page ends the loop even if a start key remains, so a server that keeps
                // returning a key with no calls cannot make this spin forever.
                if (loadMoreCalls.isEmpty()) {
                    break
                }
                val moreGroupedCallLogs = domainCalllogMapper.group(loadMoreCalls)
                // Each pass replaces the groups with those built from the latest loadMoreCalls
                // result, so the size check in the loop condition applies to that result alone.
                groupedCallLogs.clear()
                groupedCallLogs.addAll(moreGroupedCallLogs)
            }

            responseHandler.handleSuccess(groupedCallLogs)
        } catch (exception: IOException) {
            responseHandler.handleException(exception)
        } catch (exception: NetworkException) {
            responseHandler.handleException(exception)
        }
    }

    /**
     * A null or empty next start key means the server has no further pages.
     */
    private fun allCallogsDownloaded(): Boolean {
        return callLogManager.mNextStartKey.isNullOrEmpty()
    }

    override fun loadMoreCallLogs(): Resource<MutableList<DomainCalllogGrouper.GroupedCalllogs>> {
        return try {
            val loadMoreCalls = callLogManager.loadMoreCalls()
            // This method does not check allCallogsDownloaded itself. An empty or null page
            // becomes an empty success list rather than an error.
            if (loadMoreCalls.isNullOrEmpty()) {
                responseHandler.handleSuccess(mutableListOf())
            } else {
                responseHandler.handleSuccess(domainCalllogMapper.group(loadMoreCalls))
            }
        } catch (exception: IOException) {
            responseHandler.handleException(exception)
        } catch (exception: NetworkException) {
            responseHandler.handleException(exception)
        }
    }
}
