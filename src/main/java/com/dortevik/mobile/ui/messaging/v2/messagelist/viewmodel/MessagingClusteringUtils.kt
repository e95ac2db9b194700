package com.dortevik.mobile.ui.messaging.v2.messagelist.viewmodel

import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * The rules that decide whether neighbouring messages are drawn as one bubble group.
 */
object MessagingClusteringUtils {

    /**
     * Messages at most this far apart belong to one group.
     */
    private val CLUSTERING_TIME_MS = TimeUnit.MINUTES.toMillis(1)

    /**
     * True when both timestamps are set (above zero) and at most a minute apart.
     */
    fun canMessagesBeClusteredByTime(firstTs: Long, secondTs: Long): Boolean =
        firstTs > 0 && secondTs > 0 && Math.abs(secondTs - firstTs) <= CLUSTERING_TIME_MS

    /**
     * True when both numbers are known and the same.
     */
    fun canMessagesBeClusteredByNumber(firstNumber: String?, secondNumber: String?): Boolean =
        !firstNumber.isNullOrEmpty() && firstNumber == secondNumber

    /**
     * True when both messages have the same sender id, or neither has one (messages of a box
     * that is not shared).
     */
    fun canMessagesBeClusteredBySenderId(firstSenderId: String?, secondSenderId: String?): Boolean =
        firstSenderId.orEmpty() == secondSenderId.orEmpty()

    /**
     * True when both timestamps are set and fall on the same local day.
     */
    fun canMessagesBeClusteredByPrevDay(firstTs: Long, secondTs: Long): Boolean {
        if (firstTs <= 0 || secondTs <= 0) return false
        val first = Calendar.getInstance().apply { timeInMillis = firstTs }
        val second = Calendar.getInstance().apply { timeInMillis = secondTs }
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR) &&
            first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR)
    }
}
