package com.dortevik.mobile.notifications.callnotifications

import android.content.Context
import com.dortevik.mobile.R

/**
 * Text of the missed calls notification: who called last when the caller is known ("Missed call
 * from Bob", "3 missed calls, the last from Bob"), otherwise just the count ("3 missed calls").
 */
internal fun getMissedCallsMessageString(context: Context, count: Int, name: String?): String =
    if (name.isNullOrEmpty()) {
        context.resources.getQuantityString(R.plurals.notification_missed_calls_count, count, count)
    } else {
        context.resources.getQuantityString(R.plurals.notification_missed_calls_from, count, count, name)
    }

/**
 * Text of the notification shown while a call comes in on the user's cell phone.
 */
internal fun getIncomingCellCallMessageString(context: Context, name: String): String =
    context.getString(R.string.IncomingCellCallMessage, name)
