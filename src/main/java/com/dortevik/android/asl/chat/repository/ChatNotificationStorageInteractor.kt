package com.dortevik.android.asl.chat.repository

/**
 * Remembers the chat channels whose notification is on screen.
 */
interface ChatNotificationStorageInteractor {
    fun onNotificationShown(chatChannelId: String)
    fun onNotificationRemoved(chatChannelId: String)
    fun onAllNotificationsRemoved()
    fun isShownNotificationPresent(): Boolean
}
