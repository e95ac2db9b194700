package com.dortevik.mobile.ui.chat;

import android.text.TextUtils;

import java.util.Calendar;

/**
 * Decides whether neighbouring chat messages form one group: the date label and the sender name
 * are shown once per group, and the avatar once at its end.
 */
class MessagingClusteringUtils {

    private final Calendar mFirstCalendar = Calendar.getInstance();
    private final Calendar mSecondCalendar = Calendar.getInstance();

    /**
     * True when both timestamps are set (above zero) and fall on the same local day.
     */
    boolean canMessagesBeClusteredByTime(long firstTs, long secondTs) {
        if (firstTs <= 0 || secondTs <= 0) {
            return false;
        }
        mFirstCalendar.setTimeInMillis(firstTs);
        mSecondCalendar.setTimeInMillis(secondTs);
        return mFirstCalendar.get(Calendar.YEAR) == mSecondCalendar.get(Calendar.YEAR)
                && mFirstCalendar.get(Calendar.DAY_OF_YEAR) == mSecondCalendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * True when both senders are known and the same.
     */
    boolean canMessagesBeClusteredByNumber(String firstSender, String secondSender) {
        return !TextUtils.isEmpty(firstSender) && firstSender.equals(secondSender);
    }
}
