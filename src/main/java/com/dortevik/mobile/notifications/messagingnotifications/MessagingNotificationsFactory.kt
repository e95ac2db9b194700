/*
 * Builds a new MessagingNotificationsImpl on each call, with no arguments.
 */
package com.dortevik.mobile.notifications.messagingnotifications

object MessagingNotificationsFactory {

    fun create(): MessagingNotifications = MessagingNotificationsImpl()
}
