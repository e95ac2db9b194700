package com.dortevik.android.asl.calllogs.mapper

import com.dortevik.android.asl.models.CallLogItemModel
import java.util.Calendar

/**
 * Groups the call history for the recents list: consecutive calls of one type with the same
 * remote number on the same day make one group. The calls come newest first, so each group is
 * too, and its first entry is the newest call of the group.
 */
class DomainCalllogGrouper {

    /**
     * One row of the recents list: the calls it stands for, newest first, never empty.
     */
    data class GroupedCalllogs(val groupedCalllogs: ArrayList<CallLogItemModel>)

    /**
     * Groups the calls in their given order. For example calls from A, A, B, A (all today) give
     * three groups: [A, A], [B], [A]. An empty list gives no groups.
     */
    fun group(calls: List<CallLogItemModel>): MutableList<GroupedCalllogs> {
        val groups = mutableListOf<GroupedCalllogs>()
        var current: ArrayList<CallLogItemModel>? = null
        for (call in calls) {
            val last = current?.lastOrNull()
            if (current != null && last != null && belongTogether(last, call)) {
                current.add(call)
            } else {
                current = arrayListOf(call)
                groups.add(GroupedCalllogs(current))
            }
        }
        return groups
    }

    private fun belongTogether(previous: CallLogItemModel, next: CallLogItemModel): Boolean {
        return (previous.remoteNumber ?: "") == (next.remoteNumber ?: "") && previous.type == next.type &&
            isSameDay(previous.callStart, next.callStart)
    }

    private fun isSameDay(firstMillis: Long, secondMillis: Long): Boolean {
        val first = Calendar.getInstance().apply { timeInMillis = firstMillis }
        val second = Calendar.getInstance().apply { timeInMillis = secondMillis }
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR) &&
            first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR)
    }
}
