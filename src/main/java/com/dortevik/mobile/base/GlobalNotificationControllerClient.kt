package com.dortevik.mobile.base

import com.dortevik.android.asl.base.notifications.NotificationEvent

/**
 * A handler for one kind of user notification. GlobalNotificationController hands every
 * [NotificationEvent] to each client; a client ignores the events it does not show.
 */
interface GlobalNotificationControllerClient {

    fun handleNotification(event: NotificationEvent)
}
