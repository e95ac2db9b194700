/*
 * Declares the notification operations for messaging: showing a notification for one contact's
 * messages with a notification type and box id, and cancelling either a listed set or all
 * notifications. Cancelling uses identifier and type pairs. It also declares two standalone
 * notices, one for a change from oldDid to newDid and one for a messaging limit, each posted under
 * a caller-supplied notification id.
 */
package com.dortevik.mobile.notifications.messagingnotifications

import android.content.Context
import android.util.Pair

import com.dortevik.android.asl.managers.interfaces.IMessagingManager
import com.dortevik.android.asl.models.NotificationIdentifier
import com.dortevik.android.messaging.Message
import com.dortevik.mobile.ui.messaging.MessagingContactData

interface MessagingNotifications {
    fun showNotification(context: Context,
                         contactData: MessagingContactData,
                         messages: List<Message>,
                         requestCode: Int,
                         messagingNotificationType: IMessagingManager.MessagingNotificationType,
                         boxId: String)

    /**
     * The list parameter is nullable, so every implementation has to accept null.
     */
    fun cancelNotifications(context: Context, notifications: List<Pair<NotificationIdentifier, IMessagingManager.MessagingNotificationType>>?)

    fun cancelAllNotifications(context: Context, notifications: List<Pair<NotificationIdentifier, IMessagingManager.MessagingNotificationType>>?)

    /**
     * newDid is nullable, so implementations must handle the case where there is no new value.
     */
    fun showDidsChangedNotification(context: Context, oldDid: String, newDid: String?, notificationId: Int)

    fun showMessagingLimitNotification(context: Context, message: String, notificationId: Int)
}
