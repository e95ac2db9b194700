/*
 * Turns grouped call-log entries into two parallel lists wrapped in CalllogsData: one recents row
 * and one details entry for each group kept. Both factories get the same group, so index i of each
 * list refers to the same group.
 */
package com.dortevik.mobile.v2.recent.viewmodel.mapper

import com.dortevik.android.asl.calllogs.mapper.DomainCalllogGrouper
import com.dortevik.mobile.v2.recent.view.calllog.data.CalllogsData
import com.dortevik.mobile.v2.recent.view.calllog.data.DetailsItem
import com.dortevik.mobile.v2.recent.view.calllog.data.RecentsItem
import javax.inject.Inject

class CalllogsMapper @Inject constructor(val recentsFactory: RecentsFactory, val detailsFactory: DetailsFactory) {

    /**
     * A null or empty input yields CalllogsData with two empty lists.
     */
    fun map(groupedCalllogs: List<DomainCalllogGrouper.GroupedCalllogs>?, missedOnly: Boolean) =
        if (groupedCalllogs == null || groupedCalllogs.isEmpty()) CalllogsData(arrayListOf(), arrayListOf()) else {
            val itemRecentsData = ArrayList<RecentsItem>()
            val itemDetailsData = ArrayList<DetailsItem>()
            for (group in groupedCalllogs) {
                // Only the group's first entry decides the filter. With missedOnly set, a group is
                // kept only when that entry's type string equals "missed"; otherwise every group
                // is kept.
                val calLogItem = group.groupedCalllogs[0]

                // Missed only filter
                if (missedOnly && "missed" == calLogItem.type || !missedOnly) {
                    itemRecentsData.add(recentsFactory.create(group.groupedCalllogs))
                    itemDetailsData.add(detailsFactory.create(group.groupedCalllogs))
                }
            }
            CalllogsData(itemRecentsData, itemDetailsData)
        }
}
