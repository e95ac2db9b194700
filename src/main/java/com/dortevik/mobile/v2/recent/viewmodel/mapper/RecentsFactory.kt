/*
 * Builds one recents row per group of call-log entries. The time, number and contact come from the
 * first entry, the call types of all entries are merged into one appearance type, and the group
 * size is passed as the row's count.
 */
package com.dortevik.mobile.v2.recent.viewmodel.mapper

import com.dortevik.android.asl.calllogs.mapper.CallLogType
import com.dortevik.android.asl.calllogs.mapper.getCallLogType
import com.dortevik.android.asl.models.CallLogItemModel
import com.dortevik.mobile.v2.recent.view.calllog.data.AppearanceCallType
import com.dortevik.mobile.v2.recent.view.calllog.data.RecentsItem
import javax.inject.Inject

class RecentsFactory @Inject constructor() {

    /**
     * The group must be non-empty, and a null remote number becomes an empty string.
     */
    fun create(groupedCalllogs: ArrayList<CallLogItemModel>): RecentsItem {
        val newestCalllog = groupedCalllogs[0]
        val contact = newestCalllog.contact
        return RecentsItem.CallLog(
            getAppearanceCallType(groupedCalllogs),
            newestCalllog.callStart,
            newestCalllog.remoteNumber ?: "",
            groupedCalllogs.size,
            contact
        )
    }

    private fun getAppearanceCallType(items: ArrayList<CallLogItemModel>): AppearanceCallType {
        var hasMissed = false
        var hasIncoming = false
        var hasOutgoing = false
        for (item in items) {
            when (item.type.getCallLogType()) {
                CallLogType.MISSED -> hasMissed = true
                CallLogType.INCOMING -> hasIncoming = true
                CallLogType.OUTGOING -> hasOutgoing = true
                else -> {}
            }
        }

        // Missed has the highest priority: incoming, outgoing and missed together give MISSED,
        // while incoming and outgoing give INCOMING_OUTGOING. Types outside these three set no
        // flag, so a group holding only such types gives INVALID.
        return when {
            hasMissed -> AppearanceCallType.MISSED
            hasIncoming && hasOutgoing -> AppearanceCallType.INCOMING_OUTGOING
            hasIncoming -> AppearanceCallType.INCOMING
            hasOutgoing -> AppearanceCallType.OUTGOING
            else -> AppearanceCallType.INVALID
        }
    }
}
