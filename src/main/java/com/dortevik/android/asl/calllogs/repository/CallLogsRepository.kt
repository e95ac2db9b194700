/*
 * Contract for fetching call logs grouped for display, covering the first load and each further
 * page, each wrapped in a Resource.
 */
package com.dortevik.android.asl.calllogs.repository

import com.dortevik.android.asl.base.api.Resource
import com.dortevik.android.asl.calllogs.mapper.DomainCalllogGrouper

interface CallLogsRepository {
    fun getCallLogs(): Resource<MutableList<DomainCalllogGrouper.GroupedCalllogs>>
    fun loadMoreCallLogs(): Resource<MutableList<DomainCalllogGrouper.GroupedCalllogs>>
}
