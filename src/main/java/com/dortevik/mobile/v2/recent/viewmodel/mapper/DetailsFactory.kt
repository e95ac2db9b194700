/*
 * Builds the details data for one group of call-log entries. The contact data comes from the
 * group's first entry, and each entry adds one CallsData whose type, dates and duration are
 * formatted through DateMapper.
 */
package com.dortevik.mobile.v2.recent.viewmodel.mapper

import com.dortevik.android.asl.calllogs.mapper.getCallLogType
import com.dortevik.android.asl.models.CallLogItemModel
import com.dortevik.mobile.v2.recent.view.calllog.data.CallsData
import com.dortevik.mobile.v2.recent.view.calllog.data.ContactData
import com.dortevik.mobile.v2.recent.view.calllog.data.DetailsItem
import javax.inject.Inject

class DetailsFactory @Inject constructor(private val dateMapper: DateMapper) {

    /**
     * The group must be non-empty, because an empty list makes the index-0 read throw.
     */
    fun create(groupedCalllogs: ArrayList<CallLogItemModel>): DetailsItem {
        val contactData = createContactData(groupedCalllogs[0])
        val callsData = ArrayList<CallsData>()

        // Entries are added in the group's own order, so the calls list keeps the input order.
        for (calllog in groupedCalllogs) {
            callsData.add(
                CallsData(
                    calllog.type.getCallLogType(),
                    dateMapper.getWhenDate(calllog.callStart),
                    dateMapper.getCallStart(calllog.callStartDate),
                    calllog.callStart,
                    calllog.mediaRecordings,
                    dateMapper.getStrDuration(calllog.callDuration)
                )
            )
        }

        return DetailsItem(contactData, callsData)
    }

    private fun createContactData(calllog: CallLogItemModel) = ContactData(calllog.contact, calllog.remoteNumber, calllog.remoteName)
}
