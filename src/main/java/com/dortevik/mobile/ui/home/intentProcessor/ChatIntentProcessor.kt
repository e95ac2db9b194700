/*
 * Decides whether a chat intent names a channel. A null or empty id cancels every chat
 * notification and returns false, and any other id returns true.
 */
package com.dortevik.mobile.ui.home.intentProcessor

import com.dortevik.mobile.ui.chat.ChatNotificationController

class ChatIntentProcessor {
    fun checkAndProcessIntentAction(channelId: String?): Boolean {
        if (channelId.isNullOrEmpty()) {
            ChatNotificationController.getInstance().cancelAllNotifications()
            return false
        }
        return true
    }
}
