package com.dortevik.mobile.notifications.chatnotifications

import com.dortevik.android.asl.chat.repository.ChatNotificationStorageInteractorImpl

object ChatNotificationsFactory {

    /**
     * The implementation records shown channels in the model storage, so ServiceManager must be
     * initialised first.
     */
    fun create(): ChatNotifications = ChatNotificationsImpl(ChatNotificationStorageInteractorImpl())
}
