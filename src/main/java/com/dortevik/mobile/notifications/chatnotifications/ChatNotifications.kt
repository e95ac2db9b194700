package com.dortevik.mobile.notifications.chatnotifications

import android.content.Context
import com.dortevik.android.asl.events.ChatChannelNotificationInfo

/**
 * Posts and cancels chat notifications: one per chat channel under a group summary.
 */
interface ChatNotifications {

    fun showNotification(context: Context, chatChannelInfo: ChatChannelNotificationInfo, requestCode: Int)

    fun cancelNotification(context: Context, chatChannelId: String)

    fun cancelAllNotifications(context: Context)
}
